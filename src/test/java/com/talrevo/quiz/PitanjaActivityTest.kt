/*
 * Plays the quiz screen through Robolectric, using AppCase's helpers to find the shown question in
 * the resource arrays and to tap right or wrong answers. It covers scoring, question choice per
 * level, timed mode, unlocking levels, the stored level and record, the interstitial after a
 * round, Play Games reporting, the music switch and leaving the game. Ad consent and sign-in are
 * prepared by launching the start screen before the quiz is built.
 */
package com.talrevo.quiz

import android.content.DialogInterface
import android.media.MediaPlayer
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PitanjaActivityTest : AppCase() {

    private fun PitanjaActivity.visibility(id: Int) = view<View>(id).visibility

    /**
     * Stores personalized consent, then launches the start screen before any quiz is built; every
     * test that expects the interstitial calls this first.
     */
    private fun withAdConsent() {
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        launch()
    }

    /**
     * Looks at the latest dialog's first content child, which must be a TextView if it exists, and
     * compares its text with the interstitial's label. With no dialog, window or child, the chain
     * is null and the result is false.
     */
    private fun adShown() = (ShadowDialog.getLatestDialog()?.window?.decorView?.findViewById<View>(android.R.id.content)
        as FrameLayout?)?.getChildAt(0)?.let { it as TextView }?.text == "Ad interstitial_ad_id"

    @Test
    fun aRoundAsksTheLevelsQuestionsScoresThemAndEndsAfterAMinute() {
        // On level 2, the shown question's entry in the nivoi array is 2. The four answers on
        // screen are that question's entries from the four answer arrays, in any order.
        val quiz = quiz(2)
        val bank = quiz.resources
        val index = quiz.question()
        assertEquals(2, bank.getIntArray(R.array.nivoi)[index])
        assertEquals(answerArrays.map { bank.getStringArray(it)[index] }.toSet(), quiz.answers().toSet())
        assertTrue(quiz.field<MediaPlayer>("musicPlayer").isPlaying)
        // Exactly one mark image becomes visible after the tap, and for a right answer it shows
        // the yes drawable.
        quiz.tap(true)
        val mark = listOf(R.id.poljeAXIV, R.id.poljeBXIV, R.id.poljeCXIV, R.id.poljeDXIV).map { quiz.view<ImageView>(it) }
            .single { it.visibility == View.VISIBLE }
        assertEquals(R.drawable.yes, image(mark))
        // Waiting 2100 ms lets the next question come. The first right answer on level 2 counts 1
        // right and scores 260, and the progress bar shows the same 260.
        idle(2100)
        assertEquals(listOf("1", "0", "260"), listOf(R.id.correctCountTV, R.id.wrongCountTV, R.id.scoreTV).map { quiz.text(it) })
        assertEquals(260, quiz.view<ProgressBar>(R.id.progressBar).progress)
        // A wrong answer right after that leaves 1 right, 1 wrong and a score of 130.
        quiz.answer(false)
        assertEquals(listOf("1", "1", "130"), listOf(R.id.correctCountTV, R.id.wrongCountTV, R.id.scoreTV).map { quiz.text(it) })
        // The round ends after a minute with the gameover image. Since the record started at 0,
        // 130 becomes both the final score and the stored record.
        idle(60000)
        assertEquals(View.VISIBLE, quiz.visibility(R.id.gameOverLayout))
        assertEquals(R.drawable.gameover, image(quiz.view(R.id.resultImage)))
        assertEquals("130", quiz.text(R.id.finalScoreTV))
        assertEquals(130, prefs.getInt("Rekord", 0))
        // Restart finishes this screen and starts a new quiz activity.
        quiz.view<View>(R.id.restartButton).performClick()
        assertTrue(quiz.isFinishing)
        assertEquals(PitanjaActivity::class.java.name, shadowOf(quiz).nextStartedActivity.component!!.className)
    }

    @Test
    fun scoreRecountsFromTheStreaksAndNeverFallsBelowZero() {
        // On level 1, a wrong answer at 0 stays at 0 and one right answer gives 65. Two wrong
        // answers then bring the score back to 0, never below it.
        val quiz = quiz(1)
        quiz.answer(false)
        assertEquals("0", quiz.text(R.id.scoreTV))
        quiz.answer(true)
        assertEquals("65", quiz.text(R.id.scoreTV))
        quiz.answer(false)
        quiz.answer(false)
        assertEquals("0", quiz.text(R.id.scoreTV))
    }

    @Test
    fun questionsComeFromTheLevelWithoutRepeatsUntilItsQuestionsAreUsed() {
        // Level 4's first three questions are distinct and all from level 4, and the fourth
        // repeats one of them. With no repeats until the level's questions are used, this means
        // the bank holds three level-4 questions.
        val quiz = quiz(4)
        val seen = (1..3).map { quiz.question().also { quiz.answer(false) } }
        assertEquals(3, seen.toSet().size)
        assertTrue(seen.all { quiz.resources.getIntArray(R.array.nivoi)[it] == 4 })
        assertTrue(quiz.question() in seen)
    }

    @Test
    fun timedModeGivesElevenSecondsAQuestionAndScoresSpeed() {
        var quiz = quiz(3)
        // The menu key opens a dialog, which is dismissed before the clock's dialog is used.
        quiz.onKeyUp(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        assertTrue(dialog().isShowing)
        dialog().dismiss()
        // Tapping the clock and choosing the second item stores MinutaPitanja as 2, and the next
        // quiz reads that as timed mode.
        quiz.view<View>(R.id.clockTV).performClick()
        shadowOf(dialog()).clickOnItem(1)
        assertEquals(2, prefs.getInt("MinutaPitanja", 1))
        // Two brackets are taken around the answer time. The widest runs from before the quiz is
        // built to after the tap, and the narrowest from when it is ready to before the tap.
        val started = System.currentTimeMillis()
        quiz = quiz(3)
        val ready = System.currentTimeMillis()
        Thread.sleep(1000)
        val before = System.currentTimeMillis()
        quiz.tap(true)
        val after = System.currentTimeMillis()
        idle(1000)
        val score = quiz.text(R.id.scoreTV).toInt()
        // A right answer scores 3 × (150 − elapsed ms / 200). With about 1000 ms elapsed, that is
        // close to 3 × 145 = 435. The range allows for the time taken to build the quiz.
        assertTrue(score % 3 == 0 && score / 3 in 150 - (after - started) / 200..150 - (before - ready) / 200)
        // The right answer restarted the clock: 11 s from it, the game is over.
        idle(9500)
        assertEquals(View.GONE, quiz.visibility(R.id.gameOverLayout))
        idle(600)
        assertEquals(View.VISIBLE, quiz.visibility(R.id.gameOverLayout))
        // A wrong answer ends the game at once, and the points earned stand.
        quiz = quiz(3)
        // A right answer first earns points, so the check below shows that the wrong tap keeps
        // them as the final score instead of resetting them.
        quiz.answer(true)
        val earned = quiz.text(R.id.scoreTV)
        quiz.tap(false)
        assertEquals(View.VISIBLE, quiz.visibility(R.id.gameOverLayout))
        assertEquals(earned, quiz.text(R.id.finalScoreTV))
    }

    @Test
    fun passingLevelEightUnlocksAllAndContinueKeepsTheScore() {
        // Level 8 takes eight right answers to pass: after seven the round is still going, and the
        // eighth shows levelup.
        val quiz = quiz(8)
        repeat(7) { quiz.answer(true) }
        assertEquals(View.GONE, quiz.visibility(R.id.gameOverLayout))
        quiz.answer(true)
        assertEquals(R.drawable.levelup, image(quiz.view(R.id.resultImage)))
        // Passing level 8 stores level 9 and shows the allUnlocked toast.
        assertEquals(9, prefs.getInt("level", 1))
        assertTrue(ShadowToast.showedToast(quiz.getString(R.string.allUnlocked)))
        // Continue moves on to level 9 and asks a level-9 question, while keeping the score of
        // 8320 and the count of 8 right answers.
        quiz.view<View>(R.id.continueButton).performClick()
        assertEquals("Level 9", quiz.text(R.id.levelTV))
        assertEquals(9, quiz.resources.getIntArray(R.array.nivoi)[quiz.question()])
        assertEquals(listOf("8320", "8"), listOf(R.id.scoreTV, R.id.correctCountTV).map { quiz.text(it) })
    }

    @Test
    fun storedLevelAndRecordOnlyRise() {
        // The stored level 5 and record 5000 both stay after a passed level-1 round, because
        // neither may fall.
        prefs.edit().putInt("level", 5).putInt("Rekord", 5000).commit()
        val quiz = quiz(1)
        repeat(8) { quiz.answer(true) }
        assertEquals(R.drawable.levelup, image(quiz.view(R.id.resultImage)))
        assertEquals(5, prefs.getInt("level", 1))
        assertEquals(5000, prefs.getInt("Rekord", 0))
    }

    @Test
    fun resultsBringTheInterstitialThenReachTheGames() {
        // Play services, consent and sign-in are set up before the quiz, so the banner is
        // personalized (npa "0") and the round's results reach Play Games.
        installPlayServices()
        withAdConsent()
        signIn(launch().get())
        val quiz = quiz(1)
        val banner = quiz.view<FrameLayout>(R.id.adViewContainer).getChildAt(0) as AdView
        assertEquals("0", banner.request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        // Three right answers on level 1 reach 390. When the minute is over the interstitial shows
        // and the back button stays hidden until the ad is dismissed.
        repeat(3) { quiz.answer(true) }
        idle(62000)
        assertTrue(adShown())
        assertEquals(View.GONE, quiz.visibility(R.id.backButton))
        ShadowDialog.getLatestDialog().dismiss()
        idle(0)
        assertEquals(View.VISIBLE, quiz.visibility(R.id.backButton))
        // The leaderboard receives 390, and the only achievement unlocked is unmistakable.
        val account = GoogleSignIn.getLastSignedInAccount(app)!!
        assertEquals(390L, Games.getLeaderboardsClient(quiz, account).getLeaderboardIntent(quiz.getString(R.string.leaderboard_best_of)).result.getLongExtra("score", 0))
        assertEquals(listOf(quiz.getString(R.string.achievement_unmistakable)), Games.getAchievementsClient(quiz, account).achievementsIntent.result.getStringArrayListExtra(AchievementsClient.UNLOCKED))
    }

    @Test
    fun theInterstitialWaitsForALostGameAbove150Points() {
        // Two rounds end without the interstitial. The first is a lost round with one right
        // answer, worth 65, which is below 150, so back stays visible. The second is a passed
        // level, which shows continue instead.
        withAdConsent()
        var quiz = quiz(1)
        quiz.answer(true)
        idle(62000)
        assertEquals(View.VISIBLE, quiz.visibility(R.id.backButton))
        quiz = quiz(1)
        repeat(8) { quiz.answer(true) }
        assertEquals(View.VISIBLE, quiz.visibility(R.id.continueButton))
        assertFalse(adShown())
    }

    @Test
    fun resetAsksThenClearsTheRecordAndTheLevel() {
        // The record and level are stored above their reset values, and the round is let run out
        // so that the reset controls can be reached.
        prefs.edit().putInt("Rekord", 900).putInt("level", 4).commit()
        val quiz = quiz(1)
        idle(62000)
        // The reset button and the final score text both open the same PonistiRekord confirmation.
        // Only the last dialog opened is confirmed, which sets the record to 0 and the level to 1.
        for (button in listOf(R.id.resetRecordButton, R.id.finalScoreTV)) {
            quiz.view<View>(button).performClick()
            assertEquals(quiz.getString(R.string.PonistiRekord), shadowOf(dialog()).title)
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals(0, prefs.getInt("Rekord", -1))
        assertEquals(1, prefs.getInt("level", -1))
    }

    @Test
    fun musicSwitchPausesAndResumesTheMusic() {
        // Each tap flips the music. The first tap pauses it, stores false under Muzika and shows
        // Nota; the second resumes it, stores true and shows Note. The default given to getBoolean
        // is the opposite value, so each value must really be stored.
        val quiz = quiz(1)
        val music = quiz.field<MediaPlayer>("musicPlayer")
        for ((playing, label) in listOf(false to R.string.Nota, true to R.string.Note)) {
            quiz.view<View>(R.id.musicToggle).performClick()
            assertEquals(playing, music.isPlaying)
            assertEquals(playing, prefs.getBoolean("Muzika", !playing))
            assertEquals(quiz.getString(label), quiz.text(R.id.musicToggle))
        }
    }

    @Test
    fun backDuringPlayAsksFirstAndAfterALostGameLeavesAtOnce() {
        // Consent is given so that leaving through back shows the interstitial.
        withAdConsent()
        var quiz = quiz(1)
        quiz.answer(true)
        quiz.answer(false)
        // During play, back first asks with the ExitGame title and the progressLost message;
        // confirming finishes the screen and shows the ad.
        quiz.onBackPressed()
        val ask = dialog()
        assertEquals(quiz.getString(R.string.ExitGame), (shadowOf(ask).customTitleView as TextView).text)
        assertEquals(quiz.getString(R.string.progressLost), shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        assertTrue(quiz.isFinishing)
        assertTrue(adShown())
        // After a round that is over without a pass, the back button leaves at once without
        // asking.
        quiz = quiz(1)
        idle(62000)
        quiz.view<View>(R.id.backButton).performClick()
        assertTrue(quiz.isFinishing)
    }
}
