package com.welnevia.ui.post.fragment

/**
 * Log tag kept within 23 characters, the limit Log.isLoggable enforces before API 24.
 */
private const val TAG = "VideoFlowCommentFragmen"
