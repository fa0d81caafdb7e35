/*
 * Holds a log tag string that is visible only inside this file.
 */
package com.welnevia.ui

private const val TAG = "RoleChooseFragment"
