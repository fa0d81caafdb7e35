/*
 * Fills a grid or list with at most eight topic cells, each inflated from
 * item_main_grid_sub_topic. The first seven cells show a topic's name with an icon picked from its
 * level. The eighth cell exists only when the list holds eight or more topics, and it shows the
 * post_more_popular text in bold with the post_topic_more icon.
 */
package com.welnevia.ui.post.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.model.Topic
import com.welnevia.ui.post.model.TopicList

class HotTopicAdapter(private val topicList: TopicList) : android.widget.BaseAdapter() {
    override fun getCount(): Int {
        // With 12 topics the count is 8, and topics from index 7 on are never shown as topics.
        if (topicList.list.size > 8) {
            return 8;
        }

        return topicList.list.size
    }

    override fun getItem(position: Int): Any {
        return topicList.list[position];
    }

    override fun getItemId(position: Int): Long {
        return position.toLong();
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new view is inflated on every call, and convertView is not reused.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_main_grid_sub_topic, parent, false)
        val nameTV = view.findViewById<TextView>(R.id.item_main_topic_name)
        val topicImg = view.findViewById<ImageView>(R.id.item_main_topic_hot)

        if (position < 7) {
            val resId: Int? = (topicList.list[position] as Topic).let {
                when (it.level) {
                    1 -> R.drawable.topic_new
                    2 -> R.drawable.topic_hot
                    else -> null // 普通话题显示空白
                }
            }
            // Topics whose level is neither 1 nor 2 get no image set.
            if (resId != null) topicImg.setImageResource(resId)
            nameTV.text = (topicList.list[position] as Topic).topicName
        } else {
            nameTV.text = parent.resources.getString(R.string.post_more_popular)
            topicImg.setImageResource(R.drawable.post_topic_more)
            nameTV.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL)

        }

        return view;
    }
}
