/*
 * Declares the audio and video type names and a file-private log tag.
 */
package com.welnevia.yt

const val YT_TYPE_AUDIO = "audio"
const val YT_TYPE_VIDEO = "video"
private const val TAG = "YouTubeDownload"
