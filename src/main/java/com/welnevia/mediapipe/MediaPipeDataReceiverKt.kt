/*
 * Declares a file-private log tag, and JvmName fixes the generated class name.
 */
@file:JvmName("MediaPipeDataReceiverKt")

package com.welnevia.mediapipe

private const val TAG = "MediaPipeDataReceiver"
