/*
 * Immutable description of one selectable role, with its names and two drawables.
 */
package com.welnevia.ui.adapter

import androidx.annotation.DrawableRes

data class RoleChooseStepOneItem(
    val roleId: Int,
    val displayName: String,
    val tagName: String,
    @DrawableRes val thumbRes: Int,
    @DrawableRes val heroRes: Int
)
