package com.teldavex.utils

import android.view.View
import android.view.animation.AnimationUtils
import currency.currencyconverter.currencyexchangeapp.R

/**
 * Short view animations. Visibility changes at once, so a back press or a second tap right after
 * sees the new state; the animation only plays on top of it.
 */
object AnimationHelper {

    private const val PRESS_SCALE = 0.9f
    private const val PRESS_MS = 80L

    /** Sets a click listener that plays a short press scale and runs action. */
    fun animateClick(view: View, action: () -> Unit) {
        view.setOnClickListener {
            pressScale(it)
            action()
        }
    }

    /** Slides the panel out to the bottom and hides it. */
    fun hideView(view: View) {
        view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.slide_out_from_bottom))
        view.visibility = View.GONE
    }

    /** Shows the dimmed container and slides the animated panel in from the bottom. */
    fun show(animated: View, container: View) {
        container.visibility = View.VISIBLE
        animated.startAnimation(AnimationUtils.loadAnimation(animated.context, R.anim.slide_in_from_bottom))
        container.startAnimation(AnimationUtils.loadAnimation(container.context, R.anim.transiton_in))
    }

    /** Slides the animated panel out, fades the container and hides it. */
    fun hide(animated: View, container: View) {
        animated.startAnimation(AnimationUtils.loadAnimation(animated.context, R.anim.slide_out_from_bottom))
        container.startAnimation(AnimationUtils.loadAnimation(container.context, R.anim.transition_out))
        container.visibility = View.GONE
    }

    private fun pressScale(view: View) {
        view.animate().cancel()
        view.animate().scaleX(PRESS_SCALE).scaleY(PRESS_SCALE).setDuration(PRESS_MS).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_MS).start()
        }.start()
    }
}
