/*
 * Holds an x and y coordinate pair as Floats, both zero by default.
 */
package app.currency.model

class FloatPoint(val x: Float = 0f, val y: Float = 0f){
}
