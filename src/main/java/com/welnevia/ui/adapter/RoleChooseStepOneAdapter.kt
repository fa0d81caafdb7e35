/*
 * Lists roles from a supplied list with avatar and name, and tracks at most one selected row. A
 * click moves the selection, refreshes only the affected rows and passes the clicked item to
 * onRoleClick. setSelectedRoleId lets callers set or clear the selection by role id.
 */
package com.welnevia.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnevia.R

class RoleChooseStepOneAdapter(
    private val roleList: List<RoleChooseStepOneItem>,
    private val onRoleClick: (RoleChooseStepOneItem) -> Unit
) : RecyclerView.Adapter<RoleChooseStepOneAdapter.RoleChooseVH>() {

    /**
     * NO_POSITION means nothing is selected, which is the state before any click.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    class RoleChooseVH(val view: View) : RecyclerView.ViewHolder(view) {
        val avatarIv: ImageView = view.findViewById(R.id.item_choose_role_iv)
        val selectedBorder: View = view.findViewById(R.id.item_choose_role_select_bg)
        val selectedIcon: ImageView = view.findViewById(R.id.item_choose_role_select_icon)
        val nameTv: TextView = view.findViewById(R.id.item_choose_role_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleChooseVH {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_choose_role_step_one, parent, false)
        return RoleChooseVH(itemView)
    }

    override fun getItemCount(): Int = roleList.size

    override fun onBindViewHolder(holder: RoleChooseVH, position: Int) {
        val roleItem = roleList[position]
        holder.avatarIv.setImageResource(roleItem.thumbRes)
        holder.nameTv.text = roleItem.displayName

        val selected = position == selectedPosition
        holder.selectedBorder.visibility = if (selected) View.VISIBLE else View.GONE
        holder.selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE

        holder.view.setOnClickListener {
            // Read at click time rather than captured at bind, so the index stays right after
            // items shift.
            val clickPos = holder.bindingAdapterPosition
            if (clickPos == RecyclerView.NO_POSITION) return@setOnClickListener

            val previous = selectedPosition
            // A repeat click on the selected row skips the redraw but still invokes the callback.
            if (previous != clickPos) {
                selectedPosition = clickPos
                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous)
                }
                notifyItemChanged(selectedPosition)
            }

            onRoleClick.invoke(roleList[clickPos])
        }
    }

    /**
     * For example, with row 2 selected and the id found at row 4, rows 2 and 4 are refreshed.
     */
    fun setSelectedRoleId(roleId: Int) {
        val newPosition = roleList.indexOfFirst { it.roleId == roleId }
        // indexOfFirst returns -1, equal to NO_POSITION, so an unknown id clears the selection.
        if (newPosition == RecyclerView.NO_POSITION) {
            val previous = selectedPosition
            if (previous != RecyclerView.NO_POSITION) {
                selectedPosition = RecyclerView.NO_POSITION
                notifyItemChanged(previous)
            }
            return
        }
        // Avoids redundant redraws when the id is already selected.
        if (selectedPosition == newPosition) return
        val previous = selectedPosition
        selectedPosition = newPosition
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous)
        }
        notifyItemChanged(selectedPosition)
    }
}
