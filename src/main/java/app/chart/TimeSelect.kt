/*
 * Holds a Long time value together with a display text string.
 */
package app.chart

data class TimeSelect(
    val time: Long,
    val text: String
)
