package com.welnevia.ui.post.fragment

/**
 * Log tag for this file, named after the fragment.
 */
private const val TAG = "VideoFlowFragment"
