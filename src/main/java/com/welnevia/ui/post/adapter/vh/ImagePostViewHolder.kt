package com.welnevia.ui.post.adapter.vh

import android.view.LayoutInflater
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.ImagePagerAdapter
import com.welnevia.ui.post.adapter.PostItemClickListener
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.PostData
import me.relex.circleindicator.CircleIndicator3

/**
 * Image card: the body pages through the post's album, with dots when it holds more than one
 * image. A tap on an image opens it full screen at that index.
 */
class ImagePostViewHolder(
    view: View,
    postViewModel: PostViewModel,
    classify: String,
    itemClickListener: PostItemClickListener,
    waterfallEnabled: Boolean
) : PostViewHolder(view, postViewModel, classify, itemClickListener, waterfallEnabled) {

    override fun getMainBody(): View {
        // Called from PostViewHolder's init: only the base class's fields are set here.
        val layoutId = if (waterfallEnabled) R.layout.item_post_body_image_waterfall else R.layout.item_post_body_image
        return LayoutInflater.from(view.context).inflate(layoutId, bodyContent, false)
    }

    override fun bindData(postData: PostData) {
        super.bindData(postData)
        val pager = bodyContent.findViewById<ViewPager2>(R.id.item_post_image_pager)
        val indicator = bodyContent.findViewById<CircleIndicator3>(R.id.item_post_image_indicator)
        pager.adapter = ImagePagerAdapter(postData.albumArr) { index ->
            itemClickListener.onImageClick(latestPostData!!, index)
        }
        // A single image gets no page indicator.
        if (postData.albumArr.size > 1) {
            indicator.visibility = View.VISIBLE
            indicator.setViewPager(pager)
        } else {
            indicator.visibility = View.GONE
        }
    }
}
