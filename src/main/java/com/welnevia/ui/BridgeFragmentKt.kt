@file:JvmName("BridgeFragmentKt")

package com.welnevia.ui

/**
 * This constant is private to the file, so it does not clash with other TAG constants in the
 * package.
 */
private const val TAG = "BridgeFragment"
