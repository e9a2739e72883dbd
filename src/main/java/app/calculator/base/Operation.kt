package app.calculator.base

/** One calculation with its operands fixed at creation. */
interface Operation {
    fun calculate(): Double
}
