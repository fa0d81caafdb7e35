/*
 * Supplies three tabs to a ViewPager2. Position 0 gets DiscoverFragment, 1 gets FollowFragment and
 * 2 gets TopicFragment, and any other position falls back to DiscoverFragment. Each call builds a
 * new fragment instance, and FragmentStateAdapter manages saving and restoring its state.
 */
package com.welnevia.ui.post.adapter

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.welnevia.ui.post.fragment.DiscoverFragment
import com.welnevia.ui.post.fragment.FollowFragment
import com.welnevia.ui.post.fragment.TopicFragment

private const val TAG = "PostPagerAdapter"

class PostPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun createFragment(position: Int): Fragment {
        Log.e(TAG, "createFragment: $position")
        when (position) {
            0 -> {
                return DiscoverFragment()
            }

            1 -> {
                return FollowFragment()
            }

            2 -> {
                return TopicFragment()
            }
            else -> {
                return DiscoverFragment()
            }
        }
    }

    override fun getItemCount(): Int {
        // Must match the number of explicit branches in createFragment.
        val itemCount = 3
        return itemCount
    }

}
