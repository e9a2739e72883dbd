// Stand-in for the Spotlight library (not served): told when the whole tour starts and ends.
package com.takusemba.spotlight

interface OnSpotlightListener {
    fun onStarted()
    fun onEnded()
}
