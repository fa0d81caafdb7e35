/*
 * Holds one friend row: bindView loads the avatar and name, and the click listener set once in
 * init passes the bound friend to the callback.
 */
package com.welnevia.ui.input

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.R
import com.welnevia.utils.glideShowAvatar

class FriendVH(val view: View, itemClick: (Friend) -> Unit) : RecyclerView.ViewHolder(view) {
    /**
     * Null until the first bind, so a tap before that does nothing.
     */
    private var friend: Friend? = null
    private val avatarIv = view.findViewById<ImageView>(R.id.item_input_friend_avatar)
    private val nameTv = view.findViewById<TextView>(R.id.item_input_friend_name)

    init {
        view.setOnClickListener {
            friend?.let { itemClick(it) }
        }
    }

    fun bindView(friend: Friend) {
        this.friend = friend
        glideShowAvatar(avatarIv, friend.avatar)
        nameTv.text = friend.name
    }
}
