/*
 * Checks push tags and local notifications from end to end. One test sends tags through JPushData
 * and reads them back from the push API. The other schedules a notification through the SDK, fires
 * its alarm by hand and inspects the posted notification. It then registers Unity for notify, taps
 * the notification and expects a new_notify message to Unity that carries the id.
 */
package com.welnevia.start

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.engagelab.privates.push.api.MTPushPrivatesApi
import com.mibelix.sdk.JPushData
import com.unity3d.player.UnityPlayer
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.dev.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Notifications and push (J25): tag updates reach the push service; a local notification is
 * scheduled, posted when its alarm fires, and its click goes to Unity once Unity has registered
 * for notify.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PushAndNotificationTest {

    @Test
    fun tagsReachThePushService() {
        val driver = AppDriver()
        JPushData.UpdateTag("level_10", "vip")
        driver.settle()
        assertEquals(setOf("level_10", "vip"), MTPushPrivatesApi.getTags())
    }

    @Test
    fun localNotificationIsPostedAndItsClickReachesUnity() {
        val driver = AppDriver()
        val app = RuntimeEnvironment.getApplication()
        // The notification is going to be posted, so POST_NOTIFICATIONS is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Id 7 and a delay of 60, followed by the title and text that the posted notification must
        // show.
        Sdk.getInstance().bambooNotification.notification(
            driver.activity, 7, 60, R.drawable.notify_small_icon, "", false, "Build done", "Your house is ready"
        )
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm
        assertNotNull(alarm)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm!!.type)
        // At least 50,000 ms ahead fits a 60-second delay, with slack for time that has already
        // passed.
        assertTrue(alarm.triggerAtTime >= System.currentTimeMillis() + 50_000)

        // The alarm fires: the notification is posted.
        alarm.operation!!.send()
        // Sending the alarm's PendingIntent by hand plays the alarm going off; settle lets the
        // receiver post the notification.
        driver.settle()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Exactly one notification must have been posted.
        val posted = notifications.single()
        assertEquals("Build done", shadowOf(posted).contentTitle.toString())
        assertEquals("Your house is ready", shadowOf(posted).contentText.toString())

        // Unity registers for notify, then the player taps the notification.
        UnityPlayer.messages.clear()
        // Registering must come before the tap, because the click only reaches Unity once Unity
        // has registered for notify.
        driver.handle("""notify {"action":"register"}""")
        posted.contentIntent.send()
        driver.settle()
        driver.waitFor(200)
        val reply = UnityPlayer.messages.firstOrNull { it.contains("new_notify") }
        assertNotNull("replies: ${UnityPlayer.messages}", reply)
        // The id 7 given when scheduling comes back as the string "7" in notify_id.
        assertTrue(reply!!.contains("\"notify_id\":\"7\""))
    }
}
