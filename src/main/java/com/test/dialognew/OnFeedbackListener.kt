package com.test.dialognew

/** Follows the user's input in the rate dialog. */
interface OnFeedbackListener {
    fun onStarChanged(star: Int)
    fun onTextChanged(text: String)
    fun onSubmit()
}
