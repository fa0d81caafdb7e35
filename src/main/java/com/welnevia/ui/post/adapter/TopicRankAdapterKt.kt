/*
 * Declares a log tag that is private to this file.
 */
package com.welnevia.ui.post.adapter

private const val TAG = "TopicRankAdapter"
