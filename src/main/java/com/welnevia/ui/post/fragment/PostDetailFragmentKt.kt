/*
 * Sets the JVM class name for this file and holds a file-private log tag.
 */
@file:JvmName("PostDetailFragmentKt")

package com.welnevia.ui.post.fragment

private const val TAG = "PostDetailFragment"
