/*
 * Shows a horizontal, snapping list of role images over a full-size background image and keeps
 * track of which role the user picks. Creating the view reports two show events, inflates the
 * layout, wires the confirm button and then builds the list. Tapping a different item scrolls it
 * toward the center, stores its index in roleType and swaps the background. Confirm reads
 * roleType, reports it in two confirm events, writes it to GatewayManager.mRoleType and then calls
 * showLoadingFragment. Because roleType starts at DEFAULT_ROLE, confirming without any tap sends
 * index 4.
 */
package com.welnevia.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.adapter.RoleChooseAdapter
import com.bumptech.glide.Glide
import com.selteto.common.helper.JSONHelper

class RoleChooseFragment : Fragment() {

    /**
     * Used as an index into the drawables array of showRoleSelectPage, for the first background
     * and as the adapter's initial index, so it must stay within 0..7.
     */
    private val DEFAULT_ROLE = 4   // 默认选中 index=4
    private var roleType = DEFAULT_ROLE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // 进入选角页时上报
        Sdk.getInstance().taEvent("show_role_choose", null)
        // Both events fire on every view creation, so a recreated fragment reports them again.
        Sdk.getInstance().taEvent("native_rolechoose_show", null)

        val view = inflater.inflate(R.layout.fragment_role_choose, container, false)

        // 确认按钮
        view.findViewById<View>(R.id.bamboo_core_splash_choose_btn).setOnClickListener {
            // One payload object backs both confirm events.
            val taJson = JSONHelper().apply { put("role_id", roleType) }
            Sdk.getInstance().taEvent("show_role_choose_confirm", taJson.jsonObject())
            Sdk.getInstance().taEvent("native_rolechoose_confirm_click", taJson.jsonObject())

            // Set before showLoadingFragment runs, so the value is already in place when that call
            // happens.
            GatewayManager.getInstance().mRoleType = roleType

            // 显示 Loading
            showLoadingFragment(requireActivity())
        }

        // 角色选择列表
        showRoleSelectPage(view)

        return view
    }

    /**
     * 角色列表（RecyclerView + PagerSnapHelper 横向滚动）
     */
    private fun showRoleSelectPage(view: View) {
        val drawables = intArrayOf(
            R.drawable.bamboo_startup_role1,
            R.drawable.bamboo_startup_role2,
            R.drawable.bamboo_startup_role3,
            R.drawable.bamboo_startup_role4,
            R.drawable.bamboo_startup_role5,
            R.drawable.bamboo_startup_role6,
            R.drawable.bamboo_startup_role7,
            R.drawable.bamboo_startup_role8
        )

        val bg: ImageView = view.findViewById(R.id.bamboo_core_splash_role_bg)

        // 默认背景（index=4）
        Glide.with(view.context)
            .load(drawables[DEFAULT_ROLE])
            .dontAnimate()
            .into(bg)

        val rv: RecyclerView = view.findViewById(R.id.bamboo_core_splash_rv)
        rv.adapter = RoleChooseAdapter(
            { index, itemView ->
                Log.e("RoleChooseFragment", "onItemClick: $index")

                // Tapping the item that is already selected does nothing. Otherwise the current
                // background drawable serves as the placeholder, so the old image stays visible
                // until the new one loads.
                if (roleType != index) {
                    scrollToCenter(rv, index)
                    roleType = index

                    // 点击后更新背景
                    Glide.with(itemView.context)
                        .load(drawables[index])
                        .dontAnimate()
                        .placeholder(bg.drawable)
                        .into(bg)
                }
            },
            DEFAULT_ROLE
        )

        // 让滑动更像「吸附到中间」
        PagerSnapHelper().attachToRecyclerView(rv)

        // 方向水平
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = androidx.recyclerview.widget.RecyclerView.HORIZONTAL
        rv.layoutManager = layoutManager

        // 默认滚动到位置 2
        rv.scrollToPosition(2)
    }

    /**
     * 点击某个角色后，尽量把它滚到 RecyclerView 中心
     */
    private fun scrollToCenter(recyclerView: RecyclerView, position: Int) {
        val lm = recyclerView.layoutManager
        // scrollToPositionWithOffset exists only on LinearLayoutManager, so with any other manager
        // the list is left as it is.
        if (lm !is LinearLayoutManager) return

        val parentHeight = recyclerView.height
        val parentWidth = recyclerView.width
        // Sizes are measured along the scroll axis, so the same centering math works for a
        // vertical layout too.
        val parentMain = if (lm.orientation == RecyclerView.HORIZONTAL) parentWidth else parentHeight

        val child = lm.findViewByPosition(position)
        val childMain = if (child != null) {
            if (lm.orientation == RecyclerView.VERTICAL) child.height else child.width
        } else 0

        // Example: a list 1080 px wide and an item 360 px wide give an offset of 360, leaving
        // equal 360 px margins. An item that is not laid out counts as width 0, giving an offset
        // of 540, so its leading edge lands at the center.
        val offset = (parentMain - childMain) / 2
        lm.scrollToPositionWithOffset(position, offset)
    }
}
