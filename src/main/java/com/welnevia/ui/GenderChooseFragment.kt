/*
 * Lets the user pick a gender in one of two ways: swiping or tapping a two-page banner, or tapping
 * the male and female buttons. Every path ends in chooseGender, which keeps isMale, moves the
 * banner to the matching page and scales the two buttons. The confirm button writes the choice to
 * GatewayManager as a role type and then opens the loading screen. The banner must be fully set up
 * in setDefImage before chooseGender runs, because chooseGender sets its current item.
 */
package com.welnevia.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.zhpan.bannerview.BannerViewPager
import com.selteto.common.helper.DeviceHelper

const val SHOW_GENDER_FRAGMENT = false

class GenderChooseFragment : Fragment(), BannerViewPager.OnPageClickListener {

    companion object {
        fun create(mouldGroup: String): GenderChooseFragment {
            val bundle = Bundle()
            bundle.putString("mouldGroup", mouldGroup)
            val fragment = GenderChooseFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var rootView: View
    private lateinit var bannerViewPager: BannerViewPager<Int>
    private var isMale = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_gender_choose, container, false)
        bannerViewPager = rootView.findViewById(R.id.gender_choose_pager)
        rootView.findViewById<View>(R.id.gender_choose_male).setOnClickListener(::onClick)
        rootView.findViewById<View>(R.id.gender_choose_female).setOnClickListener(::onClick)
        rootView.findViewById<View>(R.id.gender_choose_confirm).setOnClickListener(::onClick)
        // isMale starts as true, so chooseGender(false) gets past its early return. It selects the
        // female page and shrinks the male button.
        setDefImage()
        chooseGender(false)
        // The page is set again after layout so that the banner actually lands on page 1. The
        // callback then calls chooseGender(false), which returns early because isMale is already
        // false.
        bannerViewPager.post {
            bannerViewPager.currentItem = 1
        }
        return rootView
    }

    /**
     * Tapping page 0 selects male, and tapping any other page selects female.
     */
    override fun onPageClick(clickedView: View, position: Int) {
        chooseGender(position == 0)
    }

    private fun setDefImage() {
        val data = mutableListOf(R.drawable.bamboo_gender_male, R.drawable.bamboo_gender_female)
        arguments?.getString("mouldGroup", "1")
        val screenWidth = DeviceHelper.getDisplaySize().x
        // For example, a screen 1080 px wide gives 1080 × 0.28888 ≈ 311.99, which truncates to 311
        // px for each reveal side.
        val itemHeight = screenWidth * 0.28888f

        // The banner does not loop, so positions stay 0 (male drawable) and 1 (female drawable),
        // and onPageSelected maps them straight to the choice.
        bannerViewPager.setCanLoop(false)
        bannerViewPager.refreshData(data)
        bannerViewPager.setAdapter(GenderChooseAdapter())
        bannerViewPager.setLifecycleRegistry(lifecycle)
        bannerViewPager.setIndicatorVisibility(View.GONE)
        bannerViewPager.setOnPageClickListener(this)
        bannerViewPager.setRevealWidth(itemHeight.toInt(), itemHeight.toInt())
        bannerViewPager.setPageStyle(4, 0.78513f)
        bannerViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                chooseGender(position == 0)
            }
        })
        bannerViewPager.create()
    }

    /**
     * isMale is set before currentItem changes. Otherwise onPageSelected, fired by that change,
     * would re-enter this method and run the animations twice.
     */
    private fun chooseGender(isMale: Boolean) {
        if (this.isMale == isMale) {
            return
        }
        this.isMale = isMale
        bannerViewPager.currentItem = if (isMale) 0 else 1
        val maleView = rootView.findViewById<View>(R.id.gender_choose_male)
        val femaleView = rootView.findViewById<View>(R.id.gender_choose_female)
        scaleAnimation(!isMale, maleView)
        scaleAnimation(isMale, femaleView)
    }

    /**
     * The shrunk scale uses the same factor passed to setPageStyle, so the unselected button
     * matches the unselected page. Each call animates over 200 ms.
     */
    private fun scaleAnimation(isLessen: Boolean, view: View) {
        val scale = if (isLessen) 0.78513f else 1f
        view.animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(200L)
            .start()
    }

    private fun onClick(view: View) {
        if (view.id == R.id.gender_choose_male) {
            chooseGender(true)
        } else if (view.id == R.id.gender_choose_female) {
            chooseGender(false)
        } else if (view.id == R.id.gender_choose_confirm) {
            // Male is stored as 1 and female as 2.
            GatewayManager.getInstance().mRoleType = if (isMale) 1 else 2
            showLoadingFragment(requireActivity())
        }
    }
}
