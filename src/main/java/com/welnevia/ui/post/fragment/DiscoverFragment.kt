package com.welnevia.ui.post.fragment

/**
 * Log tag for this file; private, so other files' TAG constants don't clash.
 */
private const val TAG = "DiscoverFragment"
