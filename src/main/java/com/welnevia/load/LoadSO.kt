package com.welnevia.load

import android.content.Context
import com.google.android.play.core.splitinstall.SplitInstallHelper

/**
 * Loads a native library that may come with a split (feature delivery) module; a missing library
 * throws UnsatisfiedLinkError, which the caller catches.
 */
fun loadSO(name: String, context: Context) {
    SplitInstallHelper.loadLibrary(context, name)
}
