/*
 * Shows a list of Friend rows in a RecyclerView, with each row a FriendVH that calls itemClick on
 * tap; update swaps in a new list and animates the difference.
 */
package com.welnevia.ui.input

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.R

class FriendAdapter(private var friendList: MutableList<Friend>, private val itemClick: (Friend) -> Unit) : RecyclerView.Adapter<FriendVH>() {

    /**
     * The diff reads friendList as the old list, so it must run before the field is replaced.
     */
    fun update(newList: MutableList<Friend>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getNewListSize(): Int = newList.size

            override fun getOldListSize(): Int = friendList.size

            // Rows with the same id count as the same item, so moves and removals are worked out
            // per id.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return friendList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Every kept row counts as changed, so each one is rebound after an update.
                return false
            }

        }
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this)
        friendList = newList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendVH {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_input_panel_frient, parent, false)
        return FriendVH(inflate, itemClick)
    }

    override fun getItemCount(): Int = friendList.size

    override fun onBindViewHolder(holder: FriendVH, position: Int) = holder.bindView(friendList[position])
}
