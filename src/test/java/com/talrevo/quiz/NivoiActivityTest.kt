/*
 * Drives the level grid through Robolectric. It reaches the grid from the start screen and checks
 * which level images are lit for the stored level. It covers what tapping an unlocked or a locked
 * level does, and the random sparks: their sound follows the start screen's shared sound switch,
 * and they stop once the grid is stopped.
 */
package com.talrevo.quiz

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NivoiActivityTest : AppCase() {

    /**
     * Opens the grid the way the start button does, by building it from the exact intent the start
     * screen fired.
     */
    private fun openGrid(): NivoiActivity {
        val uvod = launch().get()
        uvod.binding.startButton.performClick()
        return Robolectric.buildActivity(NivoiActivity::class.java, shadowOf(uvod).nextStartedActivity).setup().get()
    }

    @Test
    fun unlockedLevelsAreLitAndOpenTheQuizLockedOnesFlicker() {
        // With level 3 stored, level 3 shows its lit neon3 image and level 4 shows neon4off.
        // Tapping level 3 opens the quiz on "Level 3".
        prefs.edit().putInt("level", 3).commit()
        val grid = openGrid()
        assertEquals(R.drawable.neon3, image(grid.view(R.id.nivo3IV)))
        assertEquals(R.drawable.neon4off, image(grid.view(R.id.nivo4IV)))
        grid.view<View>(R.id.nivo3IV).performClick()
        val quiz = Robolectric.buildActivity(PitanjaActivity::class.java, shadowOf(grid).nextStartedActivity).setup().get()
        assertEquals("Level 3", quiz.text(R.id.levelTV))
        // A locked level starts no activity. Instead it lights up with sound and vibration, then
        // falls back to its off image within 800 ms.
        grid.view<View>(R.id.nivo5IV).performClick()
        assertNull(shadowOf(grid).nextStartedActivity)
        assertEquals(R.drawable.neon5, image(grid.view(R.id.nivo5IV)))
        assertTrue(grid.mediaPlayer!!.isPlaying)
        assertTrue(vibrator.isVibrating)
        idle(800)
        assertEquals(R.drawable.neon5off, image(grid.view(R.id.nivo5IV)))
        grid.view<View>(R.id.backButton).performClick()
        assertTrue(grid.isFinishing)
    }

    @Test
    fun sparksComeWithinFifteenSecondsAndOnTouchesAndStopInOnStop() {
        // AppCase turns the shared sound switch off before each test, so this grid's spark has no
        // player.
        val silent = Robolectric.buildActivity(NivoiActivity::class.java).setup().get()
        idle(15000)
        // A spark came, silent while the start screen's sound switch is off.
        assertEquals(250, (silent.view<View>(R.id.randomSpark).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        assertNull(silent.mediaPlayer)
        val controller = Robolectric.buildActivity(NivoiActivity::class.java).setup()
        val grid = controller.get()
        // The start screen is launched after this grid is built, yet the grid's next spark has a
        // player; the grid therefore reads the sound switch each time a spark comes.
        launch()
        idle(15000)
        assertNotNull(grid.mediaPlayer)
        // Clearing the player lets the next check show that touches alone bring a sound spark.
        grid.mediaPlayer = null
        val touchArea = grid.view<View>(R.id.touchArea)
        // Forty touches on touchArea bring at least one spark with sound in this test.
        repeat(40) {
            touchArea.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        }
        assertNotNull(grid.mediaPlayer)
        // After pause and stop, 30 s pass without a new player, so the spark timer ends in onStop.
        controller.pause().stop()
        grid.mediaPlayer = null
        idle(30000)
        assertNull(grid.mediaPlayer)
    }
}
