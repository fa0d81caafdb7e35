/*
 * Integer type codes for three kinds of map entry: user, room and posts.
 */
package com.welnevia.ui.map

object Constant {
    const val TYPE_USER = 1
    const val TYPE_ROOM = 2
    const val TYPE_POSTS = 3
}
