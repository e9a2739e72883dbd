/*
 * Pairs a Float time with a Float value, which toString prints under a fixed label.
 */
package app.currency.model

data class HistoryPoint(
    var time: Float = 0f,
    var value: Float,
) {
    override fun toString(): String = "Histry(time=$time, value=$value)"
}
