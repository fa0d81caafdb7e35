/*
 * Lists topic search results and highlights the first case-sensitive match of the query in each
 * name in bold with a fixed color. setData swaps the list and query without notifying, while
 * updateData also refreshes every row. The holder is an inner class, so it reads the adapter's
 * current searchText and itemClick.
 */
package com.welnevia.ui.post.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.model.TopicSearch

private const val TAG = "TopicSearchAdapter"

class TopicSearchAdapter : RecyclerView.Adapter<TopicSearchAdapter.SearchTopicVH>() {
    private var topicSearchList: List<TopicSearch> = emptyList()
    var itemClick: (TopicSearch) -> Unit = {}
    private var searchText: String = ""
    fun setData(list: List<TopicSearch>, searchTxt: String) {
        topicSearchList = list
        searchText = searchTxt
    }

    fun updateData(list: List<TopicSearch>, searchTxt: String) {
        topicSearchList = list
        searchText = searchTxt
        // Rebinds every row, so the new query's highlight is applied to all visible names.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTopicVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topic_search, parent, false)
        return SearchTopicVH(view)
    }

    override fun getItemCount(): Int {
        return topicSearchList.size
    }

    override fun onBindViewHolder(holder: SearchTopicVH, position: Int) {
        holder.bind(topicSearchList[position])
    }

    inner class SearchTopicVH(val view: View) : RecyclerView.ViewHolder(view) {
        private val topicName: TextView = view.findViewById(R.id.item_search_topic_name)
        fun bind(topicData: TopicSearch) {
            val str = SpannableString(topicData.topicName)
            // indexOf finds only the first match: for the name Cats and cats with the query cats,
            // the span covers 9 to 13. An empty query gives 0 and 0, so the check skips
            // highlighting.
            val startIndex = str.indexOf(searchText)
            val endIndex = startIndex + searchText.length
            Log.e(TAG, "bind: $searchText  ${topicData.topicName}")
            // 高亮名称中匹配的搜索文字
            if (startIndex >= 0 && endIndex > startIndex) {
                str.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                str.setSpan(ForegroundColorSpan(Color.parseColor("#0D7CFE")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            topicName.text = str
            // Rebound each time so a tap reports the topic now shown in this row.
            view.setOnClickListener {
                itemClick.invoke(topicData)
            }
        }
    }
}
