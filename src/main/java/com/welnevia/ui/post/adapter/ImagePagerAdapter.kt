/*
 * Shows an album as pages of full-size, center-cropped images, one ImageView per entry. Each
 * page's image is loaded through glideShow from a URL built from its album entry, and tapping a
 * page passes its index to itemClick.
 */
package com.welnevia.ui.post.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.glideShow
import com.welnevia.ui.post.model.Album
import com.welnevia.ui.post.net.albumUrl

class ImagePagerAdapter(private val albumList: List<Album>, val itemClick: (Int) -> Unit = {}) :
    RecyclerView.Adapter<PostImageVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostImageVH {
        val imageView = ImageView(parent.context).apply {
            adjustViewBounds = true
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return PostImageVH(imageView)
    }

    override fun getItemCount(): Int {
        return albumList.size
    }

    override fun onBindViewHolder(holder: PostImageVH, position: Int) {
        // Each entry's albumUrl is a path appended to the shared albumUrl base.
        val url = albumUrl + albumList.get(position).albumUrl

        holder.imageView.setOnClickListener {
            // Reports the page index captured when the page was bound.
            itemClick(position)
        }
        glideShow(holder.imageView, R.drawable.post_placeholder,url)
    }

}
