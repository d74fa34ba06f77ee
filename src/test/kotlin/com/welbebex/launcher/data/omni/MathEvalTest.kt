/*
 * Checks MathEval precedence, with ^ grouping right (2^3^2 is 2^9 = 512), and that an unclosed
 * bracket throws.
 */
package com.welbebex.launcher.data.omni

import org.junit.Assert.assertEquals
import org.junit.Test

class MathEvalTest {
    @Test fun precedence() {
        assertEquals(6.0, MathEval.eval("2+3*4^2/8-10%4"), 1e-9)       // ^ before * / %, then + -
        assertEquals(9.5, MathEval.eval("(2+3)*2^3^2/2^8-.5"), 1e-9)   // ^ groups from the right
    }

    @Test(expected = Exception::class) fun malformedThrows() {
        MathEval.eval("(2+3")
    }
}
