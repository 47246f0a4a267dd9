/*
 * Checks two helpers: the last value a stepped progression reaches, and MessageException, which is
 * unchecked and has an optional message.
 */
package com.talrevo.quiz

import app.error.MessageException
import app.progression.getProgressionLastElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTest {
    @Test
    fun progressionEndsOnItsLastElement() {
        // From 1 to 9 by 3 the values are 1, 4, 7, so the result is 7. From 7 to -6 by -4 they are
        // 7, 3, -1, -5. A positive step with start above end returns the end, 2. A step of 0
        // throws.
        assertEquals(7, getProgressionLastElement(1, 9, 3))
        assertEquals(-5, getProgressionLastElement(7, -6, -4))
        assertEquals(2, getProgressionLastElement(5, 2, 1))
        assertThrows(IllegalArgumentException::class.java) { getProgressionLastElement(1, 9, 0) }
    }

    @Test
    fun messageExceptionIsUncheckedWithOrWithoutAMessage() {
        val thrown: RuntimeException = assertThrows(MessageException::class.java) { throw MessageException("bad level") }
        assertEquals("bad level", thrown.message)
        assertNull(MessageException().message)
        assertTrue(MessageException() is RuntimeException)
    }
}
