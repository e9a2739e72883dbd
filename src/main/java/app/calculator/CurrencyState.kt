/*
 * Process-wide mutable values for conversion text, a counter and a screen name.
 */
package app.calculator

var conversionFrom = "2 USD"
var conversionTo = "1 USD"
var counter = 0

var screenName = "Splash"

fun notifyCounter(value: Int) {
    // Does nothing.
}
