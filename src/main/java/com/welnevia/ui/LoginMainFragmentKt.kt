/*
 * Holds a file-private log tag naming the login fragment.
 */
package com.welnevia.ui

private const val TAG = "LoginMainFragment"
