/*
 * Declares a file-private log tag, separate from the adapter file's own.
 */
package com.welnevia.ui.post.adapter

private const val TAG = "TopicSearchAdapter"
