/*
 * Preference keys under which MapViewModel persists its four map display flags, plus a
 * file-private log tag.
 */
@file:JvmName("MapViewModelKt")

package com.welnevia.ui.map

private const val TAG = "MapViewModel"

const val KEY_MAP_SET_HIDING = "MapSetHiding"

const val KEY_MAP_SET_SHOW_USER = "MapSetShowUser"

const val KEY_MAP_SET_SHOW_POSTS = "MapSetShowPosts"

const val KEY_MAP_SET_SHOW_ROOM = "MapSetShowRoom"
