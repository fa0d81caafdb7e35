/*
 * Once an animation it listens to ends, this listener cancels that animation and raises the given
 * layout to the front.
 */
package com.welnevia.ui.post.fragment

import android.animation.Animator
import android.view.View

import com.welnevia.ui.post.helper.DefaultAnimatorListener

class PostDetailAnimatorListener(private val layout: View) : DefaultAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        animation.cancel()
        layout.bringToFront()
    }
}
