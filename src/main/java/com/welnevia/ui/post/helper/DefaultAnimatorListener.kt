/*
 * Implements the four Animator.AnimatorListener callbacks with empty bodies, so subclasses
 * override only the events they need.
 */
package com.welnevia.ui.post.helper

import android.animation.Animator

open class DefaultAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
