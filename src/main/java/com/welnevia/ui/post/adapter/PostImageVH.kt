/*
 * Holder whose whole item view is a single ImageView.
 */
package com.welnevia.ui.post.adapter

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

class PostImageVH(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
