/*
 * Shows eight fixed avatar drawables, circle-cropped, and highlights a single selected row, which
 * starts at defaultRoleType. A click reports the position to the listener and refreshes the old
 * and new rows, so their next bind shows or hides the selection background. isDefault lets the
 * default row be forced visible only on its first bind.
 */
package com.welnevia.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.welnevia.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class RoleChooseAdapter(
    private val onItemClickListener: OnItemClickListener,
    private val defaultRoleType: Int
): RecyclerView.Adapter<RoleChooseAdapter.RoleChooseVH>() {

    /**
     * Order matters: a position passed to the listener indexes this array.
     */
    private var roleBgArray = intArrayOf(
        R.drawable.bamboo_choose_role_avatar1,
        R.drawable.bamboo_choose_role_avatar2,
        R.drawable.bamboo_choose_role_avatar3,
        R.drawable.bamboo_choose_role_avatar4,
        R.drawable.bamboo_choose_role_avatar5,
        R.drawable.bamboo_choose_role_avatar6,
        R.drawable.bamboo_choose_role_avatar7,
        R.drawable.bamboo_choose_role_avatar8
    )

    private var isDefault = true

    /**
     * Starts as the default, so the default row is highlighted before any click.
     */
    private var selectedPosition = defaultRoleType
    class RoleChooseVH(val view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.item_choose_role_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleChooseVH {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_choose_role, parent, false)
        return RoleChooseVH(itemView)
    }

    override fun onBindViewHolder(holder: RoleChooseVH, position: Int) {
        @DrawableRes
        val res = roleBgArray[position]
        Glide.with(holder.view.context)
            .load(res)
            .dontAnimate()
            .transform(CircleCrop())
            .into(holder.imageView)

        holder.view.setOnClickListener {
            // Notified before reassigning so the previously selected row rebinds with its
            // highlight hidden.
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            onItemClickListener.onItemClick(position,holder.view)
            notifyItemChanged(selectedPosition)
            // Once the default row has been bound, clicking a different row also refreshes the
            // default row.
            if (!isDefault) {
                if (position != defaultRoleType) {
                    notifyItemChanged(defaultRoleType)
                }
            }
        }

        val roleSelectBg = holder.view.findViewById<ImageView>(R.id.item_choose_role_select_bg)
        if (position == selectedPosition) {
            roleSelectBg.visibility = View.VISIBLE
        } else {
            roleSelectBg.visibility = View.GONE
        }

        // The first bind of the default row clears isDefault.
        if (isDefault) {
            if (position == defaultRoleType) {
                isDefault = false
                roleSelectBg.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        // Fixed at eight to match roleBgArray; a larger count would index past the array.
        return 8
    }
}
