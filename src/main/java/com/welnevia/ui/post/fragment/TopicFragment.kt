package com.welnevia.ui.post.fragment

/**
 * File-private, so it does not clash with the TAG in TopicPostFragment.kt.
 */
private const val TAG = "TopicFragment"
