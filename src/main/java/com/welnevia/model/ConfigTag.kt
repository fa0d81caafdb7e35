/*
 * Tag configuration record whose property names match the snake_case JSON keys directly, all held
 * as strings.
 */
package com.welnevia.model

data class ConfigTag(
    val id: String,
    val tag_category: String,
    val tag_category_id: String,
    val tag_desc: String,
    val tag_icon: String,
    val tag_id: String,
    val tag_id_p: String,
    val tag_name: String,
    val tag_region: String,
    val tag_status: String,
)
