/*
 * Declares a file-private log tag for use within this file.
 */
package com.welnevia.ui.post.adapter

private const val TAG = "VideoFlowAdapter"
