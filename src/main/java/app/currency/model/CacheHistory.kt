/*
 * Holds a Long time and a data string, both with empty defaults.
 */
package app.currency.model

data class CacheHistory(
    val time: Long = 0,
    val data: String = ""
)
