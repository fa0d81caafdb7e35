package com.selteto.common.net

import com.selteto.common.Common
import com.selteto.common.SDKLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Trace of the network diagnosis path: each step is logged and appended as a line
 * "time tag message" to a file in the cache directory, whose path goes with the reports.
 */
object NetworkDiagnosisTrace {
    private const val TAG = "NetworkDiagnosis"
    private const val FILE_NAME = "network_diagnosis_trace.log"

    @JvmStatic
    fun trace(tag: String, message: String) {
        SDKLog.i(TAG, "$tag $message")
        val path = getTracePath()
        if (path.isEmpty()) return
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        synchronized(this) {
            runCatching { File(path).appendText("$time $tag $message\n") }
        }
    }

    /**
     * The trace file, "" before Common has a context.
     */
    @JvmStatic
    fun getTracePath(): String {
        val context = Common.get().context ?: return ""
        return File(context.cacheDir, FILE_NAME).absolutePath
    }
}
