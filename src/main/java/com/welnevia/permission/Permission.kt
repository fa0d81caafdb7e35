/*
 * Requests runtime permissions for an activity and reports one boolean through a callback.
 * requestPermission stores the activity, permissions, explanation text and callback in fields that
 * every later step reads. If the first permission is already granted, it reports true at once.
 * Otherwise it registers a lifecycle listener and asks the system. When the result arrives, the
 * listener unregisters itself and reports true if any permission was granted. If none was, it
 * shows PermissionDialog, whose button either asks again or opens the app settings page.
 */
package com.welnevia.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.welnevia.R
import com.selteto.common.ActivityLifecycleCallback
import com.selteto.common.Common
import com.selteto.common.showToast

class Permission {

    /**
     * These four fields are set only by requestPermission, so it must run before any helper or the
     * listener uses them; calling it again overwrites the previous request's state.
     */
    private lateinit var activity: Activity
    private lateinit var permission: Array<String>
    private var permissionExplain = ""
    private var callback: (success: Boolean) -> Unit = {}

    fun requestPermission(
        activity: Activity,
        permission: Array<String>,
        permissionExplain: String,
        block: (success: Boolean) -> Unit
    ) {
        this.activity = activity
        this.permission = permission
        this.permissionExplain = permissionExplain
        callback = block

        if (checkPermission(permission)) {
            block(true)
        } else {
            requestPermissions(permission)
        }
    }

    /**
     * Only the first entry is checked, so an empty array throws ArrayIndexOutOfBoundsException
     * before any request is made.
     */
    private fun checkPermission(permission: Array<String>): Boolean =
        ContextCompat.checkSelfPermission(activity, permission[0]) == PackageManager.PERMISSION_GRANTED

    /**
     * The listener is registered before the system request so the result can reach it; it removes
     * itself on the first result, and a retry from the dialog comes back through here and
     * registers it again.
     */
    private fun requestPermissions(permission: Array<out String>) {
        Common.get().registerLifecycleCallback(permissionCallback)
        ActivityCompat.requestPermissions(activity, permission, requestCode)
    }

    private fun shouldShowRationale(permission: String) =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    private fun showPermissionDialog(block: () -> Unit) {
        // The button label comes from the common library's string, while the body text is the
        // explanation passed to requestPermission.
        val buttonText = activity.getString(com.selteto.common.R.string.common_open)
        PermissionDialog(activity, buttonText, permissionExplain) {
            when (it) {
                PERMISSION_OPEN_SETTING -> block()
                PERMISSION_CLOSE -> callback(false)
            }

        }.apply { setOnCancelListener { callback(false) } }.show()
    }

    private fun toSetting() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    private val requestCode = 989761
    private val permissionCallback = object : ActivityLifecycleCallback() {
        override fun onRequestPermissionsResult(
            activity: Activity?,
            requestCode: Int,
            permissions: Array<out String>?,
            grantResults: IntArray?
        ) {
            // Unregistering first means each registration handles exactly one result.
            Common.get().unregisterLifecycleCallback(this)

            var isGrant = false
            // Null or empty arrays, which Android delivers when the request is interrupted, report
            // false without showing the dialog.
            if (!permissions.isNullOrEmpty() && grantResults != null && grantResults.isNotEmpty()) {
                // Any single grant counts as success: with two permissions where one is granted
                // and one denied, isGrant ends true.
                grantResults.forEach {
                    if (it == PackageManager.PERMISSION_GRANTED) {
                        isGrant = true
                    }
                }
            } else {
                callback(false)
                return
            }

            if (isGrant) {
                callback(true)
                return
            }

            // If the system still allows a prompt, the dialog button asks again. Otherwise it
            // opens the app settings page. Closing the dialog, or cancelling it with back or an
            // outside touch, reports false.
            if (shouldShowRationale(permissions[0])) {
                showPermissionDialog {
                    requestPermissions(permissions)
                }
            } else {
                showPermissionDialog {
                    try {
                        toSetting()
                    } catch (e: Exception) {
                        // Here activity is the listener's nullable parameter, not the field, so
                        // the toast is skipped when it is null.
                        activity?.showToast(R.string.common_setting_open_fail)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Each call returns a fresh instance, so separate requests never share the stored activity
         * or callback.
         */
        fun getPermission() = Permission()
    }
}
