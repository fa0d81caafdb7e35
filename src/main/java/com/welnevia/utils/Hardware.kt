/*
 * Plays one-shot or patterned vibrations through the system vibrator. The last vibrator handle is
 * kept in a file-level variable so that vibratorCancel can stop it, and each play cancels the
 * previous effect first.
 */
package com.welnevia.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.annotation.RequiresApi
import com.welnevia.WelneViaApplication

private var vibratorService: Vibrator? = null

//震动效果Effect
@RequiresApi(Build.VERSION_CODES.O)
fun vibratorOneShot(milliseconds: Long) {
    vibratorCancel()
    val context = WelneViaApplication.instance
    vibratorService = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    vibratorService.apply {
        if (this?.hasVibrator() == true) {
            vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}

//震动模式 timings：重复播放的节奏,repeat：重复节奏的索引,-1为不重复
@RequiresApi(Build.VERSION_CODES.O)
fun vibratorRhythm(pattern: LongArray) {
    vibratorCancel()
    val context = WelneViaApplication.instance
    vibratorService = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    vibratorService.apply {
        if (this?.hasVibrator() == true) {
            // Repeat index -1 plays the pattern once, and the timings alternate off and on
            // durations, starting with off.
            vibrate(VibrationEffect.createWaveform(pattern, -1))
        }
    }
}

fun vibratorCancel() {
    vibratorService?.cancel()
}
