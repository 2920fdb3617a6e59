/*
 * Animation listener that sets its view to GONE when the animation ends; start and repeat events
 * do nothing.
 */
package com.galvavia.autotel.ui

import android.view.View
import android.view.animation.Animation

internal class HideOnAnimationEndListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationEnd(anim: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(anim: Animation) {}

    override fun onAnimationStart(anim: Animation) {}
}
