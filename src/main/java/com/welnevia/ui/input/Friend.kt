/*
 * One mentionable friend; every field defaults to an empty string.
 */
package com.welnevia.ui.input

data class Friend(val id: String = "", val name: String = "", val avatar: String = "")
