/*
 * Declares a private file-level string constant, TAG.
 */
@file:JvmName("PostListFragmentKt")

package com.welnevia.ui.post.fragment

private const val TAG = "PostListFragment"
