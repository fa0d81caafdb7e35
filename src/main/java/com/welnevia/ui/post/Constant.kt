/*
 * Names the Media3 cache directory and its 100 MiB byte limit.
 */
package com.welnevia.ui.post

// cache
const val media3CacheDir = "Media3Cache"
const val media3CacheSize = 100L * 1024 * 1024
