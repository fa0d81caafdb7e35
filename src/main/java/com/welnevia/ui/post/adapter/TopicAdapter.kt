package com.welnevia.ui.post.adapter

/**
 * Log tag private to this file, so other files can declare their own.
 */
private const val TAG = "TopicAdapter"
