/*
 * Shows a five-step level indicator by setting the ImageViews icon1 to icon5 inside the given view
 * to stateOn or stateOff, filling from icon1 upward. Each setter looks up all five icons by id on
 * every call and writes all five, so whatever level was shown before is fully overwritten. The
 * view passed in must contain all five ids, or the lookup yields null and setImageResource throws.
 */
package com.test.dialognew

import android.view.View
import android.widget.ImageView

/**
 * Holds no state, so the setters can be called in any order and on any view that contains the five
 * icons.
 */
object IconStateSetter {

    /**
     * Level 1: only icon1 is on and the other four are off.
     */
    fun setStateOne(view: View) {
        view.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.stateOff)
        view.findViewById<ImageView>(R.id.icon3).setImageResource(R.drawable.stateOff)
        view.findViewById<ImageView>(R.id.icon4).setImageResource(R.drawable.stateOff)
        view.findViewById<ImageView>(R.id.icon5).setImageResource(R.drawable.stateOff)
    }

    /**
     * Level 2: icon1 and icon2 are on, icon3 to icon5 are off.
     */
    fun setStateTwo(view: View) {
        view.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon3).setImageResource(R.drawable.stateOff)
        view.findViewById<ImageView>(R.id.icon4).setImageResource(R.drawable.stateOff)
        view.findViewById<ImageView>(R.id.icon5).setImageResource(R.drawable.stateOff)
    }

    /**
     * Level 3: the first three icons are on and the last two are off.
     */
    fun setStateThree(view: View) {
        view.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon3).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon4).setImageResource(R.drawable.stateOff)
        view.findViewById<ImageView>(R.id.icon5).setImageResource(R.drawable.stateOff)
    }

    /**
     * Level 4: only icon5 stays off.
     */
    fun setStateFour(view: View) {
        view.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon3).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon4).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon5).setImageResource(R.drawable.stateOff)
    }

    /**
     * Level 5: all five icons are on. No setter here turns all five off.
     */
    fun setStateAll(view: View) {
        view.findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon3).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon4).setImageResource(R.drawable.stateOn)
        view.findViewById<ImageView>(R.id.icon5).setImageResource(R.drawable.stateOn)
    }
}
