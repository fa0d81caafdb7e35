package com.welnevia.ui.post.fragment

/**
 * Log tag for this file; private, so other files can declare their own TAG.
 */
private const val TAG = "BasePostFragment"
