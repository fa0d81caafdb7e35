package com.welnevia.ui.adapter

import android.view.View

/**
 * Click on a list row: the row's position and its view.
 */
fun interface OnItemClickListener {
    fun onItemClick(index: Int, itemView: View)
}
