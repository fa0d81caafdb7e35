/*
 * Runs the FaceCapture module with native graphics so the MediaPipe camera fragment produces real
 * face data. The create message adds MediaPipeCameraFragment, and ReceivedFaceData lines then
 * reach UnityPlayer.messages. faceData polls those lines, decodes the Base64 payload and wraps it
 * so floats are read in order. The destroy message must remove the fragment and leave
 * fragment_content GONE. A denied camera goes through the explanation dialog, answers
 * permission_denied and adds no fragment.
 */
package com.welnevia.datareceiver

import android.Manifest
import android.content.pm.PackageManager
import android.util.Base64
import android.view.View
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.permission.PermissionDialog
import com.welnevia.mediapipe.MediaPipeCameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.nio.ByteBuffer

/** Module "FaceCapture": create sends face points from the camera, destroy removes it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceCaptureModuleTest : ModuleAppTest() {

    /**
     * Each round lets the main looper run 50 ms and real time pass 20 ms until timeoutMs ends. The
     * first matching line is used, and no match ends in an AssertionError.
     */
    private fun faceData(timeoutMs: Long = 8000): ByteBuffer {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // The list is copied under its own lock so the search never iterates it while it
            // changes.
            val line = synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }
                .firstOrNull { it.startsWith("NativeInterface.ReceivedFaceData ") }
            if (line != null) {
                // The payload is all text after the message name, decoded as standard Base64.
                return ByteBuffer.wrap(Base64.decode(line.substringAfter("ReceivedFaceData "), Base64.DEFAULT))
            }
            idle(50)
            Thread.sleep(20)
        }
        throw AssertionError("no face data sent to Unity")
    }

    @Test
    fun createSendsTheRequestedPointsAndDestroyRemovesTheCamera() {
        startApp()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        deliver("FaceCapture", """{"action":"create","point":[1,33,263]}""")
        assertTrue(activity.supportFragmentManager.fragments.any { it is MediaPipeCameraFragment })
        val data = faceData()
        // x, y, z of each of the three points, then the 52 blendshape scores.
        assertEquals(3 * 12 + 52 * 4, data.remaining())
        // Each point is three floats, 12 bytes, so 3 points plus 52 scores make 36 + 208 = 244
        // bytes. Only x and y are checked, and z is read just to move past it.
        repeat(3) {
            val x = data.float
            val y = data.float
            data.float
            // Each x and y must lie in 0..1 while staying at least 0.05 from either edge.
            assertTrue("x=$x", x in 0.05f..0.95f)
            assertTrue("y=$y", y in 0.05f..0.95f)
        }
        // The 52 scores follow the points. Each must lie in 0..1, and together they must sum to 1
        // within 0.001.
        val scores = FloatArray(52) { data.float }
        assertTrue(scores.all { it in 0f..1f })
        assertEquals(1f, scores.sum(), 0.001f)

        deliver("FaceCapture", """{"action":"destroy"}""")
        idle(300)
        assertTrue(activity.supportFragmentManager.fragments.none { it is MediaPipeCameraFragment })
        // After destroy the container must also be hidden, not just emptied.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_content).visibility)
    }

    @Test
    fun refusedCameraAnswersPermissionDenied() {
        startApp()
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        deliver("FaceCapture", """{"action":"create","point":[1]}""")
        // The recorded runtime request supplies the code that the refusal below must match.
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle(300)
        // The explanation dialog shows; the player closes it.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PermissionDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.bamboo_permission_close).performClick()
        idle(300)
        // Closing the dialog turns the refusal into a permission_denied answer.
        awaitReply("FaceCapture", "permission_denied")
        assertTrue(activity.supportFragmentManager.fragments.none { it is MediaPipeCameraFragment })
    }
}
