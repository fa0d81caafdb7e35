package com.welnevia.datareceiver

/**
 * File-private, so it does not clash with the other TAG constants in this package.
 */
private const val TAG = "RoleChooseDataReceiver"
//nickname max length is 20
private const val MAX_NICKNAME_LENGTH = 20
