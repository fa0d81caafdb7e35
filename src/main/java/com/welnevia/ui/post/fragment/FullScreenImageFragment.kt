/*
 * Shows a list of image URLs in a swipeable full-screen pager, opened at a given index, and lets
 * the user save one image to the gallery. create packs the URLs and start index into the arguments
 * that onCreateView reads back. The pager adapter builds one zoomable PhotoView per page. Tapping
 * any page closes the fragment, and a long press records that page's view and reveals the save
 * button. Tapping the save button hands the recorded view to saveImage, which hides the button
 * again once saving succeeds.
 */
package com.welnevia.ui.post.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorritix.videoflow.R
import com.welnevia.ui.post.glideShow
import com.welnevia.ui.post.net.albumUrl
import com.welnevia.utils.saveBitmapToGallery
import com.github.chrisbanes.photoview.PhotoView
import com.selteto.common.ui.popFragment
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.setVisibility
import com.selteto.common.ui.toastShort
import me.relex.circleindicator.CircleIndicator3

/**
 * 全屏图片预览
 */
class FullScreenImageFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_full_screen_image, container, false)

        // Image chosen by the last long press; saved when the save button is tapped
        var previewImgView: PhotoView? = null

        view.findViewById<TextView>(R.id.full_image_tv).apply {
            setOnClickListener {
                saveImage(previewImgView)
            }
        }
        // Both values come from the keys written by create; without arguments the array is null
        // and no adapter is attached.
        val imgUrlArray = arguments?.getStringArray("image_url")
        val currentIndex = arguments?.getInt("current_index")

        if (imgUrlArray != null) {
            // Inside these lambdas this is still the fragment, so a tap pops and removes it; the
            // long-press lambda returns true, which consumes the press so no click follows on
            // release.
            val adapter = FullImagePagerAdapter(imageArr = imgUrlArray, clickListener = {

                popFragment()
                removeFragment(this)

            }, longClickListener = {
                previewImgView = it
                setVisibility(R.id.full_image_tv, View.VISIBLE)
                true
            })

            val pager = view.findViewById<ViewPager2>(R.id.full_image_pager).apply {
                this.adapter = adapter
                // With five URLs and index 3 the pager opens on the fourth image without a scroll
                // animation; getInt falls back to 0 when the key is absent.
                setCurrentItem(currentIndex!!, false)
            }

            // A single image gets no dot indicator.
            if (imgUrlArray.size > 1) {
                view.findViewById<CircleIndicator3>(R.id.full_image_indicator)
                    .setViewPager(pager)
            }
        }

        return view
    }

    private fun saveImage(imgView: ImageView?) {
        if (imgView == null) return

        // The file name embeds the current epoch milliseconds, as MASS_<millis>.jpg, so repeated
        // saves get distinct names.
        val now = System.currentTimeMillis()

        try {
            val bitmap = imgView.drawable.toBitmap()

            imgView.context.saveBitmapToGallery(bitmap, "MASS_${now}.jpg")

            // After a successful save the button reappears only on the next long press.
            setVisibility(R.id.full_image_tv, View.GONE)

            toastShort(R.string.save_success)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The PhotoView is the holder's root view, so the adapter can pass this exact view to the
     * long-press callback.
     */
    class FullImageVH(val imageView: PhotoView) : RecyclerView.ViewHolder(imageView) {

        fun showImage(imgUrl: String?) {
            if (imgUrl != null) {
                if (imgUrl.contains("https://")) {
                    glideShow(imageView, imgUrl)
                } else {
                    glideShow(imageView, albumUrl + imgUrl)
                }
            }
        }
    }

    private class FullImagePagerAdapter(
        private val imageArr: Array<String>,
        private val clickListener: () -> Unit,
        private val longClickListener: (PhotoView) -> Boolean,

        ) : RecyclerView.Adapter<FullImageVH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullImageVH {
            // Pages are built in code rather than inflated; ViewPager2 requires each page to fill
            // the pager, hence MATCH_PARENT on both axes.
            return FullImageVH(PhotoView(parent.context).apply {
                setBackgroundColor(Color.parseColor("#FF000000"))
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            })
        }

        override fun getItemCount() = imageArr.size

        override fun onBindViewHolder(holder: FullImageVH, position: Int) {

            holder.showImage(imageArr[position])

            // Listeners are set again on every bind so a recycled holder reports its own current
            // view.
            holder.imageView.setOnClickListener {

                clickListener()

            }

            holder.imageView.setOnLongClickListener {

                longClickListener(holder.imageView)
            }
        }
    }

    companion object {

        /**
         * The argument keys written here must match the ones onCreateView reads.
         */
        fun create(
            imageUrl: Array<String>,
            currentIndex: Int,
        ): Fragment {
            val fragment = FullScreenImageFragment()
            fragment.arguments = Bundle().apply {
                putStringArray("image_url", imageUrl)
                putInt("current_index", currentIndex)
            }
            return fragment
        }
    }
}
