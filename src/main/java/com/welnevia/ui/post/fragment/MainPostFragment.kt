/*
 * Hosts three content pages in a ViewPager2 behind a tab row and keeps the tab styling and the
 * pager position in step. A tab tap, a value posted to the activity-scoped PostViewModel and the
 * pager's own page callback all go through selectTab, which restyles the tabs and then sets the
 * pager item. Swiping is disabled, so pages change only through those routes. The views are looked
 * up once in onCreateView and held in lateinit fields, so selectTab must not run before that.
 */
package com.welnevia.ui.post.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.PostPagerAdapter
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.sendBottomClick
import com.welnevia.widget.BottomLayout
import com.selteto.common.helper.DisplayNotchHelper

private const val TAG = "MainPostFragment"

class MainPostFragment : Fragment() {

    private lateinit var rootView: View

    private lateinit var viewPager: ViewPager2
    private lateinit var tvDiscover: TextView
    private lateinit var tvFollowing: TextView
    private lateinit var tvTopic: TextView
    private lateinit var lineDiscover: View
    private lateinit var lineFollowing: View
    private lateinit var lineTopic: View
    private lateinit var postViewModel:PostViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_post, container, false)
        // An empty listener makes the root clickable, so touches on blank areas are consumed here
        // instead of reaching views behind this fragment.
        view.setOnClickListener {  }
        rootView = view
        viewPager = view.findViewById(R.id.post_vp)
        tvDiscover = view.findViewById(R.id.tvDiscover)
        tvFollowing = view.findViewById(R.id.tvFollowing)
        tvTopic = view.findViewById(R.id.tvTopic)

        lineDiscover = view.findViewById(R.id.lineDiscover)
        lineFollowing = view.findViewById(R.id.lineFollowing)
        lineTopic = view.findViewById(R.id.lineTopic)


        view.findViewById<View>(R.id.tabDiscover).apply {
            setOnClickListener {
                selectTab(0)
            }
        }

        view.findViewById<View>(R.id.tabFollowing).apply {
            setOnClickListener {
                selectTab(1)
            }
        }

        view.findViewById<View>(R.id.tabTopic).apply {
            setOnClickListener {
                selectTab(2)
            }
        }

        // The bottom bar forwards its taps to sendBottomClick and is marked as showing page 2.
        view.findViewById<BottomLayout>(R.id.post_bottom).apply {
            setOnClickListener { sendBottomClick(it) }
            setCurrentPage(2)
        }

        initViewPager()
        postViewModel = ViewModelProvider(requireActivity()).get(PostViewModel::class.java)
        // The ViewModel belongs to the activity, so other fragments of that activity can post a
        // page index here; values of 3 or more are ignored.
        postViewModel.postPageLiveData.observe(viewLifecycleOwner){
           if (it < 3) {
               viewPager.currentItem = it
               selectTab(it!!)
           }
        }

        arguments


        // When the display has a notch, the top padding is replaced by the notch's top inset so
        // the tab row starts below it.
        DisplayNotchHelper.getNotch(requireActivity())?.let {
            view.setPadding(view.paddingLeft,it.top,view.paddingRight,view.paddingBottom)
        }
        // This runs after initViewPager because selectTab sets the pager item, which needs the
        // adapter in place.
        selectTab(0)
        return view
    }

    /**
     * A position outside 0 to 2 leaves all three tabs unselected but is still passed on to the
     * pager.
     */
    private fun selectTab(position: Int) {
        val selECtedColor = Color.parseColor("#6D4EF8")
        val unSelECtedColor = Color.parseColor("#3D3D3D")
        // All tabs are reset first so exactly one ends up highlighted for positions 0 to 2.
        resetTab(unSelECtedColor,tvDiscover,lineDiscover)
        resetTab(unSelECtedColor,tvFollowing,lineFollowing)
        resetTab(unSelECtedColor,tvTopic,lineTopic)

        when (position) {
            0 -> activate(selECtedColor, tvDiscover, lineDiscover)
            1 -> activate(selECtedColor, tvFollowing, lineFollowing)
            2 -> activate(selECtedColor, tvTopic, lineTopic)
        }
        // When this call comes from onPageSelected, the pager already shows the position, and
        // ViewPager2 ignores a request for its current item, so the callback loop stops after one
        // pass.
        viewPager.currentItem = position
    }

    private fun resetTab(unSelECtedColor: Int, tv: TextView, line: View) {
        tv.setTextColor(unSelECtedColor)
        tv.setTypeface(null, Typeface.NORMAL)
        // INVISIBLE rather than GONE keeps the underline's space, so the tab text does not shift
        // when the selection moves.
        line.visibility = View.INVISIBLE
    }

    private fun activate(selECtedColor: Int, tv: TextView, line: View) {
        tv.setTextColor(selECtedColor)
        tv.setTypeface(null, Typeface.BOLD)
        line.visibility = View.VISIBLE
    }

    /**
     * 初始化viewpager2
     */
    private fun initViewPager() {
        // Pages are created with the child fragment manager and this fragment's lifecycle, so they
        // belong to this fragment rather than to the activity.
        val adapter = PostPagerAdapter(childFragmentManager, lifecycle)
        viewPager.adapter = adapter
        // With three pages, a limit of 2 keeps every page alive whichever one is shown.
        viewPager.offscreenPageLimit = 2
        viewPager.isUserInputEnabled = false

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })

    }

    /**
     * Maps each tab id to its page index; selectTab already moves the pager, so the following
     * assignment asks for the item that is already current.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.tabDiscover -> {
                selectTab(0)
                viewPager.currentItem = 0
            }
            R.id.tabFollowing -> {
                selectTab(1)
                viewPager.currentItem = 1
            }
            R.id.tabTopic -> {
                selectTab(2)
                viewPager.currentItem = 2
            }

        }
    }
}
