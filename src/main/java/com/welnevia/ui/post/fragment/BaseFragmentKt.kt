/*
 * Declares a tag string that is private to this file.
 */
package com.welnevia.ui.post.fragment

private const val TAG = "BaseFragment"
