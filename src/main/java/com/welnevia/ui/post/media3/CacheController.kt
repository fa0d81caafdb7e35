/*
 * Holds only a private log tag, visible within this file.
 */
package com.welnevia.ui.post.media3

private const val TAG = "CacheController"
