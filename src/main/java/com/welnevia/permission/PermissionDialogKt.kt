/*
 * Result codes that PermissionDialog passes to its callback for its two buttons.
 */
@file:JvmName("PermissionDialogKt")

package com.welnevia.permission

const val PERMISSION_OPEN_SETTING = 1
const val PERMISSION_CLOSE = 2
