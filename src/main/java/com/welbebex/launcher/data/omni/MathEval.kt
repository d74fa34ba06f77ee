package com.welbebex.launcher.data.omni

/**
 * Evaluates an expression of decimal numbers, + - * / % ^ and parentheses. % is the remainder
 * and binds like * and /; ^ binds tighter and groups from the right; a leading - negates.
 * A malformed expression throws (IllegalArgumentException or NumberFormatException).
 */
object MathEval {
    fun eval(expr: String): Double = Parser(expr).run {
        val v = sum()
        // Whitespace is never skipped: "1 + 2" fails in atom, where "" is parsed as a number.
        require(pos == s.length) { "Unexpected '${s[pos]}' at $pos" }
        v
    }

    private class Parser(val s: String) {
        var pos = 0

        private fun eat(c: Char): Boolean = (pos < s.length && s[pos] == c).also { if (it) pos++ }

        fun sum(): Double {
            var v = term()
            while (true) v = when {
                eat('+') -> v + term()
                eat('-') -> v - term()
                else -> return v
            }
        }

        private fun term(): Double {
            var v = unary()
            while (true) v = when {
                eat('*') -> v * unary()
                // Division by zero does not throw; 1/0 gives Infinity and 0/0 gives NaN.
                eat('/') -> v / unary()
                eat('%') -> v % unary()
                else -> return v
            }
        }

        /**
         * Negation wraps the power, so "-2^2" is -4.
         */
        private fun unary(): Double = if (eat('-')) -unary() else power()

        private fun power(): Double {
            val base = atom()
            // The exponent is parsed by unary, so ^ groups from the right and may be negative:
            // "2^3^2" is 512, "2^-1" is 0.5.
            return if (eat('^')) Math.pow(base, unary()) else base
        }

        private fun atom(): Double {
            if (eat('(')) {
                val v = sum()
                require(eat(')')) { "Missing ')' at $pos" }
                return v
            }
            val start = pos
            // Digits and dots only; "1.2.3" or an empty run, as in "+", throws
            // NumberFormatException.
            while (pos < s.length && (s[pos].isDigit() || s[pos] == '.')) pos++
            return s.substring(start, pos).toDouble()
        }
    }
}
