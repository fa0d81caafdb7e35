/*
 * Lists ranked topics with one extra loading row at the end and appends later pages through
 * insertData. The loading holder is kept in a field so that an empty page can hide it. Binding the
 * fifth topic from the end requests the next page.
 */
package com.welnevia.ui.post.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.vh.LoadingViewHolder
import com.welnevia.ui.post.model.Topic

class TopicRankAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var loadingViewHolder: LoadingViewHolder? = null
    private var topicList: List<Topic> = emptyList()
    var loadNextPageListener: ()->Unit = {}

    /**
     * Replaces the list without notifying any change.
     */
    fun setData(data: List<Topic>) {
        topicList = data
    }

    fun insertData(data: List<Topic>){
        if (data.isEmpty()){
            loadingViewHolder?.gone()
        }else {
            // Notified before the list grows, with the old size as the start: 20 topics plus a
            // page of 10 insert rows 20 to 29, and the loading row moves to 30.
            notifyItemRangeInserted(topicList.size, data.size)
            val list = topicList.toMutableList()
            list.addAll(topicList.size, data)
            topicList = list
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> {
                loadingViewHolder = LoadingViewHolder.create(parent)
                loadingViewHolder as RecyclerView.ViewHolder
            }
            else -> {
                val view = inflater.inflate(R.layout.item_topic_list, parent, false)
                TopicRankVH(view)
            }
        }
    }

    // 末尾多一项用于加载中视图
    override fun getItemCount(): Int {
        return topicList.size+1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TopicRankVH){
            holder.bindData(position,topicList[position])
            if (position == topicList.size-5){
                loadNextPageListener.invoke()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == topicList.size) 1 else 0
    }
}
