/*
 * Maps an operation id to an Operation built from its operands, or null for any other id. Root and
 * factorial take only the first operand, so b is unused for them.
 */
package app.calculator.operations

import app.calculator.base.Operation

object OperationFactory {

    fun create(id: String, a: Double, b: Double): Operation? {

        return when (id) {

            "plus" -> PlusOperation(a, b)
            "minus" -> MinusOperation(a, b)
            "multiply" -> MultiplyOperation(a, b)
            "divide" -> DivideOperation(a, b)
            "power" -> PowerOperation(a, b)
            "percent" -> PercentOperation(a, b)
            "root" -> RootOperation(a)
            "factorial" -> FactorialOperation(a)

            else -> null
        }
    }
}
