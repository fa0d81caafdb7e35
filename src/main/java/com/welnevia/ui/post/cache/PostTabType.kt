/*
 * Post tabs, each with the string used in its cache key.
 */
package com.welnevia.ui.post.cache

enum class PostTabType(val value: String) {
    DISCOVER("discover"),
    FOLLOW("follow"),
    TOPIC("topic")
}
