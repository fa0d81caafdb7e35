/*
 * These string keys name the startup steps: login, video, loading and role choice.
 */
package com.welnevia.ui

const val STARTUP_STEP_LOGIN = "STARTUP_STEP_LOGIN"
const val STARTUP_STEP_VIDEO = "STARTUP_STEP_VIDEO"
const val STARTUP_STEP_LOADING = "STARTUP_STEP_LOADING"
const val STARTUP_STEP_CHOOSE_ROLE = "STARTUP_STEP_CHOOSE_ROLE"
