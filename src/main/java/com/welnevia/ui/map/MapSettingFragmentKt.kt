/*
 * Declares a file-private log tag named after MapSettingFragment.
 */
@file:JvmName("MapSettingFragmentKt")

package com.welnevia.ui.map

private const val TAG = "MapSettingFragment"
