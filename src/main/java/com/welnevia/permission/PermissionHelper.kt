package com.welnevia.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.welnevia.R

/**
 * True when the single permission is already granted; nothing is asked.
 */
fun checkPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Asks for RECORD_AUDIO through Permission, which explains and offers the settings when refused.
 */
fun requestRecordAudioPermission(activity: Activity, block: (success: Boolean) -> Unit) {
    Permission.getPermission().requestPermission(
        activity,
        arrayOf(Manifest.permission.RECORD_AUDIO),
        activity.getString(R.string.bamboo_permission_denied),
        block
    )
}
