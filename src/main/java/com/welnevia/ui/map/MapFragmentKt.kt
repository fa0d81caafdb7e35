/*
 * Declares a file-private log tag named after MapFragment.
 */
@file:JvmName("MapFragmentKt")

package com.welnevia.ui.map

private const val TAG = "MapFragment"
