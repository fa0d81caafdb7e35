package com.welnevia.ui.post.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment

private const val TAG = "TopicPostFragment"

/**
@Description: 话题模块
 */
fun createTopicPostFragment(tag: String): Fragment {
    val topicFragment = TopicPostFragment()
    val bundle = Bundle()
    bundle.putString("topic_id", "")
    // The caller's tag becomes topic_name; topic_id is always blank for fragments built here.
    bundle.putString("topic_name", tag)
    topicFragment.arguments = bundle
    return topicFragment
}

/**
 * A top-level flag: one value shared by all instances for the whole process.
 */
var isTopicPostFragmentShow = false
