package com.welnevia.ui.post.adapter.vh

/**
 * Private, so it does not clash with other top-level TAGs in this package.
 */
private const val TAG = "PlayerPostViewHolder"
