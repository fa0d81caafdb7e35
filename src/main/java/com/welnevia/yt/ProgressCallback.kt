/*
 * Receives byte progress, then either a finished path or an error message.
 */
package com.welnevia.yt

interface ProgressCallback {
    fun progress(fileSize: Long, currentSize: Long)
    fun done(path: String)
    fun fail(msg: String)
}
