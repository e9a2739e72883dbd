/*
 * Reports any uncaught failure of a ChartFragment fetch by posting a ConnectionErrorToast to its
 * activity's UI thread, doing nothing without an activity.
 */
package com.teldavex.fragment2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorHandler(private val fragment: ChartFragment) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        fragment.activity?.runOnUiThread(ConnectionErrorToast(fragment))
    }
}
