/*
 * Drives the camera_pick module in the running app and plays the camera app and the permission
 * prompt through Robolectric shadows. With the camera granted, the module starts
 * ACTION_IMAGE_CAPTURE with an output Uri. The test writes bytes to the matching file and returns
 * RESULT_OK, so the answer must name that file and the CameraFragment must be gone. refuseCamera
 * holds the denied path shared by two tests. Both tests end in take_photo_faile, one through the
 * dialog's close button and one through back.
 */
package com.welnevia.datareceiver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import com.welnevia.R
import com.welnevia.permission.PermissionDialog
import com.welnevia.ui.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Module "camera_pick": take_photo through the system camera. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraPickModuleTest : ModuleAppTest() {

    @Test
    fun takePhotoAnswersTheSavedFile() {
        startApp()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        deliver("camera_pick", """{"action":"take_photo"}""")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The camera app writes the photo where the app asked it to.
        val output = request.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The file is found by the Uri's last segment under the external take_photo folder.
        // Writing 1024 bytes lets the answered path be checked by its length.
        File(File(activity.getExternalFilesDir(null), "take_photo"), output.lastPathSegment!!).writeBytes(ByteArray(1024) { 7 })
        // The result carries an empty Intent, so the answered file can only come from the output
        // path the module chose.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        idle(300)
        val photo = awaitReply("camera_pick", "take_photo").getJSONObject("data")
        assertEquals("image", photo.getString("type"))
        val file = File(photo.getString("path"))
        assertEquals(1024L, file.length())
        assertTrue(file.parentFile!!.name == "take_photo")
        idle(300)
        assertTrue(activity.supportFragmentManager.fragments.none { it is CameraFragment })
    }

    /** take_photo with the camera refused on the system's prompt: the explanation dialog shows. */
    private fun refuseCamera(): android.app.Dialog {
        startApp()
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        deliver("camera_pick", """{"action":"take_photo"}""")
        // Denying the permission makes the module ask at runtime. The recorded request supplies
        // the code and permissions that are echoed back.
        val asked = shadowOf(activity).lastRequestedPermission
        assertNotNull(asked)
        // No system prompt runs here, so the refusal is delivered by calling
        // onRequestPermissionsResult with PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle(300)
        // Returns whatever dialog is latest after idling. The callers check that it is the
        // PermissionDialog.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun refusedCameraAnswersTakePhotoFaile() {
        // The explanation dialog shows; the player closes it.
        val dialog = refuseCamera()
        assertTrue(dialog is PermissionDialog && dialog.isShowing)
        // Closing the explanation is what sends the refusal answer.
        dialog.findViewById<android.view.View>(R.id.bamboo_permission_close).performClick()
        idle(300)
        awaitReply("camera_pick", "take_photo_faile")
        assertTrue(activity.supportFragmentManager.fragments.none { it is CameraFragment })
    }

    @Test
    fun backOnTheExplanationAnswersTakePhotoFaile() {
        // The player leaves the explanation with back: a refusal too.
        refuseCamera().onBackPressed()
        idle(300)
        // Back on the dialog must give the same take_photo_faile answer as the close button.
        awaitReply("camera_pick", "take_photo_faile")
    }
}
