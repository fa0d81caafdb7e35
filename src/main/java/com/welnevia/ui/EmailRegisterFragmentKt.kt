@file:JvmName("EmailRegisterFragmentKt")

package com.welnevia.ui

/**
 * Private to this file, so it does not clash with other TAG constants in the package.
 */
private const val TAG = "EmailRegisterFragment"
