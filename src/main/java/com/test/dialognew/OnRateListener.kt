package com.test.dialognew

/** Outcome of the rate dialog. */
interface OnRateListener {
    fun onCancel()

    /** Five stars: the store page was opened. */
    fun onRated()

    /** Fewer stars: the feedback was sent. */
    fun onSubmitted()
}
