/*
 * Recursive descent over the string with whitespace removed: evaluate builds a fresh Parser, and
 * expression, term and factor each call the next tighter level while all of them advance one
 * shared cursor, pos. A level returns as soon as it meets a character it does not own, leaving it
 * for its caller, and parse then requires that the cursor reached the end.
 */
package com.teldavex.utils

/**
 * Evaluates an arithmetic expression with + - * /, parentheses, unary minus and '.' decimals, with
 * the usual precedence, in Double arithmetic (so 1/0 gives Infinity). A malformed expression
 * throws IllegalArgumentException (a NumberFormatException for a malformed number).
 */
object ExpressionEvaluator {

    fun evaluate(expr: String): Double = Parser(expr.filterNot { it.isWhitespace() }).parse()

    private class Parser(private val s: String) {
        private var pos = 0

        fun parse(): Double {
            val value = expression()
            // Rejects leftover input such as the ')' in "2)", where expression stops without
            // consuming it.
            if (pos < s.length) fail()
            return value
        }

        // expression := term (('+' | '-') term)*
        private fun expression(): Double {
            var value = term()
            // The loop keeps operators left-associative: "8-3-2" computes (8-3)-2 = 3, not 8-(3-2)
            // = 7.
            while (pos < s.length) {
                when (s[pos]) {
                    '+' -> { pos++; value += term() }
                    '-' -> { pos++; value -= term() }
                    else -> return value
                }
            }
            return value
        }

        // term := factor (('*' | '/') factor)*
        private fun term(): Double {
            var value = factor()
            while (pos < s.length) {
                when (s[pos]) {
                    '*' -> { pos++; value *= factor() }
                    '/' -> { pos++; value /= factor() }
                    else -> return value
                }
            }
            return value
        }

        // factor := ('-' | '+') factor | '(' expression ')' | number
        private fun factor(): Double {
            // An empty string, or an operator at the very end as in "2+", fails here.
            if (pos >= s.length) fail()
            return when (s[pos]) {
                '-' -> { pos++; -factor() }
                '+' -> { pos++; factor() }
                '(' -> {
                    pos++
                    val value = expression()
                    if (pos >= s.length || s[pos] != ')') fail()
                    pos++
                    value
                }
                else -> number()
            }
        }

        private fun number(): Double {
            val start = pos
            while (pos < s.length && (s[pos].isDigit() || s[pos] == '.')) pos++
            if (start == pos) fail()
            return s.substring(start, pos).toDouble()
        }

        private fun fail(): Nothing =
            throw IllegalArgumentException("Malformed expression at $pos: $s")
    }
}
