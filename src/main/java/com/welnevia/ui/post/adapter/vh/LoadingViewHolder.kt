/*
 * Shows a list row with a looping loading animation, started once when the holder is built. create
 * inflates item_loading without attaching it to the parent, and gone hides the row.
 */
package com.welnevia.ui.post.adapter.vh

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R

class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    init {
        val loadIv = view.findViewById<ImageView>(R.id.item_load_iv)
        loadIv.setImageResource(R.drawable.anim_loading)
        val drawable = loadIv.drawable
        // This cast throws unless anim_loading is an animation-list drawable.
        val loadAnim = drawable as AnimationDrawable
        loadAnim.start()
    }

    fun gone() {
        // GONE hides the row's view while the holder itself stays in place.
        itemView.visibility = View.GONE
    }

    companion object {
        fun create(parent: ViewGroup): LoadingViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        }
    }
}
