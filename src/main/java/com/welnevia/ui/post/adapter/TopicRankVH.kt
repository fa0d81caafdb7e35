/*
 * Binds one row of the topic ranking and opens the topic's post list when tapped. The first three
 * adapter positions show a medal image in place of the rank number. The topic level picks a new
 * badge, a hot badge or none, and the score is shown through toShortStr. Tapping replaces the
 * post_fragment_content container with a TopicPostFragment whose arguments carry the topic id and
 * name.
 */
package com.welnevia.ui.post.adapter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.fragment.TopicPostFragment
import com.welnevia.ui.post.model.Topic
import com.welnevia.ui.post.toShortStr
import com.selteto.common.ui.replaceFragment

class TopicRankVH(val view: View) : RecyclerView.ViewHolder(view) {
    private val rankTv: TextView = view.findViewById(R.id.item_topic_list_rank)
    private val rankIv: ImageView = view.findViewById(R.id.item_topic_list_rank_iv)
    private val nameTv: TextView = view.findViewById(R.id.item_topic_list_name)
    private val topicIv: ImageView = view.findViewById(R.id.item_topic_list_iv)
    private val sourceTv: TextView = view.findViewById(R.id.item_topic_list_source)
    fun bindData(position: Int,topicData: Topic) {
        // The medal is picked by adapter position, while the text shows topicData.rank. Both
        // visibilities are set in every branch because recycled holders keep their old state.
        when(position){
            2 ->{
                rankTv.visibility = View.GONE
                rankIv.visibility = View.VISIBLE
                rankIv.setImageResource(R.drawable.post_topic_rank_three)
            }
            1 ->{
                rankTv.visibility = View.GONE
                rankIv.visibility = View.VISIBLE
                rankIv.setImageResource(R.drawable.post_topic_rank_two)

            }
            0 ->{
                rankTv.visibility = View.GONE
                rankIv.visibility = View.VISIBLE
                rankIv.setImageResource(R.drawable.post_topic_rank_first)
            }

            else -> {
                rankIv.visibility = View.GONE
                rankTv.visibility = View.VISIBLE
            }
        }
        rankTv.text = topicData.rank.toString()
        nameTv.text = topicData.topicName
        sourceTv.text = topicData.score.toShortStr()
        when(topicData.level){
            1 ->{
                topicIv.visibility = View.VISIBLE
                topicIv.setImageResource(R.drawable.topic_new)
            }
            2 ->{
                topicIv.visibility = View.VISIBLE
                topicIv.setImageResource(R.drawable.topic_hot)
            }

            else -> {
                topicIv.visibility = View.GONE
            }
        }
        // Set again on every bind so the click captures this row's topic. The handler assumes the
        // view's context is a FragmentActivity, and any other context makes the cast throw.
        view.setOnClickListener {
            val fragment = TopicPostFragment()
            val bundle = Bundle()
            bundle.putString("topic_id", topicData.topicId)
            bundle.putString("topic_name", topicData.topicName)
            fragment.arguments = bundle
            (view.context as FragmentActivity).replaceFragment(R.id.post_fragment_content,fragment,false)
        }
    }
}
