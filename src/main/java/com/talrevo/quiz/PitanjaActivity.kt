/*
 * Runs one quiz session: it picks random questions of the current level from parallel resource
 * arrays, shuffles four answers onto buttons, scores each tap, and ends a round on level-up, on
 * timeout or, in mode 2, on any wrong answer. Control runs from onCreate to prepareQuestions and
 * loadNextQuestion, then from a tap through checkAnswer to onCorrectAnswer or onWrongAnswer, whose
 * shake animations either load the next question or yield to endGame. endGame then waits 2000 ms
 * and shows an interstitial or calls showResults directly. Totals carry across level rounds
 * through baseScore, savedCorrect and savedWrong, which retryRound snapshots when the player
 * continues. The level lives in the companion's currentLevel, so it outlives restarts and
 * recreation of the activity.
 */
package com.talrevo.quiz

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.games.BaseGamesActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import databinding.ActivityPitanjaBinding
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.math.ln

/**
 * Quiz screen that also acts as the touch listener giving the result buttons their press-scale
 * feedback.
 */
class PitanjaActivity : BaseGamesActivity(), View.OnTouchListener {

    /**
     * Consecutive rejected picks in pickNextQuestion; once it exceeds 20 the used list is cleared
     * so questions may repeat.
     */
    private var retryCount: Int = 0

    private lateinit var binding: ActivityPitanjaBinding

    /**
     * Index shared by nivoiNiz, svaPitanjaNiz and the four answer arrays, so those arrays must
     * line up entry for entry.
     */
    private var questionIndex = 0
    /**
     * Questions shown so far in this activity; the value 1 selects the slide-from-top animation in
     * loadNextQuestion.
     */
    private var questionNumber: Int = 0
    private var score: Int = 0
    /**
     * Score carried in from earlier rounds; every scoring path sets score = baseScore +
     * levelPoints.
     */
    private var baseScore: Int = 0
    /**
     * Counts from earlier rounds, added to this round's counters to give correctCount and
     * wrongCount.
     */
    private var savedCorrect: Int = 0
    private var savedWrong: Int = 0
    private var correctCount: Int = 0
    private var wrongCount: Int = 0
    /**
     * Counts all correct answers in the current round, since nothing but retryRound or a new
     * activity resets it.
     */
    private var correctStreak: Int = 0
    private var wrongStreak: Int = 0
    /**
     * Points earned in the current round; they drive the progress bar and reach the level-up
     * threshold at currentLevel × 1000.
     */
    private var levelPoints: Int = 0
    /**
     * Mark image beside the tapped answer, chosen in checkAnswer before animateCorrect or
     * animateWrong draws on it.
     */
    private lateinit var poljeCheckedView: ImageView

    /**
     * Shuffled answer texts on the four buttons; checkAnswer compares them by string equality with
     * the correct answer.
     */
    private var answerA: String = ""
    private var answerB: String = ""
    private var answerC: String = ""
    private var answerD: String = ""
    /**
     * Initial timer length, then overwritten with the remaining milliseconds on each tick.
     */
    private var timeLeft: Long = 0
    /**
     * Moment the current question appeared in mode 2, used to measure answer speed.
     */
    private var questionStartTime: Long = 0
    private var lastAnswerTime: Int = 0
    /**
     * Read from the "MinutaPitanja" preference: 2 gives an 11-second timer per question, any other
     * value a 60-second timer for the whole round.
     */
    private var gameMode: Int = 0
    private lateinit var myCountDownTimer: CountDownTimer
    /**
     * Question indices already asked, so pickNextQuestion avoids repeats until retryCount forces a
     * clear.
     */
    private val usedPositions = ArrayList<Int>()
    private lateinit var nivoiNiz: IntArray
    private lateinit var svaPitanjaNiz: Array<String>
    private lateinit var sviOdgovoriTacniNiz: Array<String>
    private lateinit var sviOdgovoriNetacniNiz1: Array<String>
    private lateinit var sviOdgovoriNetacniNiz2: Array<String>
    private lateinit var sviOdgovoriNetacniNiz3: Array<String>
    /**
     * Once set, loadNextQuestion does nothing and toggleMusic is ignored until retryRound clears
     * it.
     */
    private var gameOver = false
    /**
     * Set when a round ends by reaching the next level; it selects the continue button over
     * restart and suppresses the interstitial.
     */
    private var levelUp = false
    /**
     * True between onPause and onResume; endGame skips the interstitial while it is set.
     */
    private var paused = false
    private var musicOn = true
    /**
     * Read live from UvodActivity on every access, so a change there applies at once.
     */
    private val soundOn get() = UvodActivity.soundOn
    /**
     * Indices of all questions whose level equals currentLevel, rebuilt by prepareQuestions.
     */
    private lateinit var pozicijeOvogNivoa: MutableList<Int>
    private var timeChoiceDialog: AlertDialog? = null
    private var effectPlayer: MediaPlayer? = null
    private var musicPlayer: MediaPlayer? = null
    private var progressBar: ProgressBar? = null

    /**
     * Drives the floating image loop from onStart; onStop clears everything posted to it.
     */
    private var handler = Handler(Looper.getMainLooper())
    private var interstitialAd: InterstitialAd? = null
    private var bannerAdView: AdView? = null

    /**
     * Starts the next level's round after a level-up, when the continue button is tapped.
     * currentLevel was already raised in onCorrectAnswer, so the snapshot of score and counts
     * becomes the base and only the round counters reset. Example: with a score of 1040 and 8
     * correct after level 1, level 2 starts with baseScore 1040, savedCorrect 8 and levelPoints 0.
     */
    private fun retryRound() {
        invalidateOptionsMenu()
        bannerAdView?.visibility = View.VISIBLE

        baseScore = score
        savedCorrect = correctCount
        savedWrong = wrongCount
        correctStreak = 0
        wrongStreak = 0
        levelPoints = 0
        gameOver = false

        if (musicOn) musicPlayer?.start()

        if (binding.gameOverLayout.visibility == View.VISIBLE) {
            val quickHideAnimation =
                AnimationUtils.loadAnimation(this, R.anim.izlazinalevo)
            binding.gameOverLayout.visibility = View.GONE
            binding.gameOverLayout.startAnimation(quickHideAnimation)
        }

        bannerAdView?.visibility = View.VISIBLE

        // The bar's maximum matches the level-up threshold; at level 3 it is 3000, and levelPoints
        // > 2999 promotes.
        progressBar?.max = currentLevel * 1000
        progressBar?.progress = 0
        binding.levelTV.text = getString(R.string.nivoBr, currentLevel)
        prepareQuestions()

        // cancel then start runs the timer again from its full initial length, not from where it
        // stopped.
        if (::myCountDownTimer.isInitialized) {
            myCountDownTimer.cancel()
            myCountDownTimer.start()
        }

        levelUp = false
        binding.scoreTV.text = score.toString()
    }

    // Adaptive banner size for the container width in dp
    private val bannerAdSize: AdSize
        get() {
            var viewWidth = binding.adViewContainer.width.toFloat()
            // If the ad hasn't been laid out, default to the full screen width.
            if (viewWidth == 0f) {
                viewWidth = screenWidth.toFloat()
            }

            // Converts pixels to dp for the adaptive size; a 1080 px container at density 3.0 asks
            // for a 360 dp banner.
            val adWidth = (viewWidth / density).toInt()
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Handles an answer tap. Disabling all four buttons first means only the first tap counts
     * until loadNextQuestion enables them again. The tapped button's text decides the outcome, so
     * any answer whose text equals the correct one is scored as correct.
     */
    private fun checkAnswer(view: View) {

        binding.poljeATV.isEnabled = false
        binding.poljeBTV.isEnabled = false
        binding.poljeCTV.isEnabled = false
        binding.poljeDTV.isEnabled = false

        Thread.sleep(100)
        // In mode 2 this stops the countdown heartbeat effect before the answer is scored.
        if (gameMode == 2) effectPlayer?.release()
        view.isSoundEffectsEnabled = false

        when (view.id) {
            R.id.poljeATV -> {
                poljeCheckedView = binding.poljeAXIV
                if (answerA == sviOdgovoriTacniNiz[questionIndex]) {
                    onCorrectAnswer()
                } else {
                    onWrongAnswer()
                }
            }
            R.id.poljeBTV -> {
                poljeCheckedView = binding.poljeBXIV
                if (answerB == sviOdgovoriTacniNiz[questionIndex]) {
                    onCorrectAnswer()
                } else {
                    onWrongAnswer()
                }
            }
            R.id.poljeCTV -> {
                poljeCheckedView = binding.poljeCXIV
                if (answerC == sviOdgovoriTacniNiz[questionIndex]) {
                    onCorrectAnswer()
                } else {
                    onWrongAnswer()
                }
            }
            R.id.poljeDTV -> {
                poljeCheckedView = binding.poljeDXIV
                if (answerD == sviOdgovoriTacniNiz[questionIndex]) {
                    onCorrectAnswer()
                } else {
                    onWrongAnswer()
                }
            }
        }
    }

    /**
     * Flips background music and saves the choice as "Muzika"; it does nothing without a player or
     * after the round has ended, and the label switches between the Note and Nota strings.
     */
    private fun toggleMusic() {
        if (musicPlayer != null && !gameOver) {
            if (!musicOn) {
                try {
                    musicPlayer!!.start()
                    musicOn = true
                    binding.musicToggle.text = getString(R.string.Note)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    musicPlayer!!.pause()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                musicOn = false
                binding.musicToggle.text = getString(R.string.Nota)
            }
            editor.putBoolean("Muzika", musicOn).apply()
        }
    }

    /**
     * Builds one ad request and uses it for both the banner and the interstitial.
     */
    private fun initAds() {
        val adRequest = buildAdRequest()
        bannerAdView = AdView(this)
        binding.adViewContainer.addView(bannerAdView!!)
        bannerAdView?.setAdSize(bannerAdSize)
        bannerAdView?.setAdUnitId(resources.getString(R.string.banner_ad_id))
        bannerAdView?.loadAd(adRequest)

        InterstitialAd.load(this,
            resources.getString(R.string.interstitial_ad_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                // Dismissing the interstitial leads to showResults, and showing it clears the
                // reference so the same ad is never shown twice.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@PitanjaActivity.interstitialAd = interstitialAd
                    this@PitanjaActivity.interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            showResults()
                        }

                        override fun onAdShowedFullScreenContent() {
                            this@PitanjaActivity.interstitialAd = null
                        }
                    }
                }
            })
    }

    /**
     * Picks a random index among the current level's positions and accepts it only if its level
     * matches and it is unused; otherwise it calls itself again. Example: if every question of the
     * level has been used, 21 picks are rejected, and on the 22nd call retryCount is 21, the list
     * is cleared and that pick is accepted.
     */
    private fun pickNextQuestion() {
        val randomGenerator = Random()
        val randomIndex = randomGenerator.nextInt(pozicijeOvogNivoa.size)
        questionIndex = pozicijeOvogNivoa[randomIndex]

        if (retryCount > 20) {
            retryCount = 0
            usedPositions.clear()
        }

        if (nivoiNiz[questionIndex] == currentLevel && !usedPositions.contains(questionIndex)) {
            usedPositions.add(questionIndex)
            retryCount = 0
        } else {
            retryCount++
            pickNextQuestion()
        }
    }

    /**
     * Asks before wiping the stored record; a positive answer puts "Rekord" 0 and "level" 1 on the
     * shared editor and a single apply commits both.
     */
    private fun confirmResetRecord() {
        val dialogClickListener =
            DialogInterface.OnClickListener { _, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        editor.putInt("Rekord", 0)
                        editor.putInt("level", 1).apply()
                        binding.titleTV.text = getString(R.string.Rekord)
                        binding.scoreTV.text = "0"
                    }
                }
            }

        AlertDialog.Builder(this)
            .setTitle(R.string.PonistiRekord)
            .setPositiveButton(R.string.Yes, dialogClickListener)
            .setNegativeButton(R.string.No, dialogClickListener).show()
    }

    /**
     * Scores a correct answer and checks for a level-up. In mode 2, points depend on speed: (150 −
     * ms / 200) × level, so 3000 ms at level 2 gives (150 − 15) × 2 = 270, and the timer restarts
     * for the next question. In other modes, levelPoints is recomputed as (correct × 2 − wrong) ×
     * 65 × level; at level 1 with no mistakes, 7 correct give 910 and 8 give 1040, which levels
     * up.
     */
    private fun onCorrectAnswer() {
        correctStreak++
        correctCount = correctStreak + savedCorrect
        animateCorrect()
        binding.correctCountTV.text = correctCount.toString()
        vibrate(longArrayOf(0, 50, 100, 50))
        playSound(R.raw.beep)

        if (gameMode == 2) {

            val currentTime = System.currentTimeMillis()
            lastAnswerTime = (currentTime - questionStartTime).toInt()

            levelPoints += (150 - lastAnswerTime / 200) * currentLevel
            score = baseScore + levelPoints

            if (::myCountDownTimer.isInitialized) {
                myCountDownTimer.cancel()
                myCountDownTimer.start()
            }

        } else {
            levelPoints = (correctStreak * 2 - wrongStreak) * 65 * currentLevel
            score = baseScore + levelPoints
        }

        if (score < 0) score = 0

        // Each branch needs levelPoints of at least currentLevel × 1000; it raises currentLevel
        // and stores a higher "level" only if it exceeds the stored one. Level 9 has no next
        // level, so it ends the round as a level-up without raising the level.
        if (levelPoints > 999 && currentLevel == 1) {
            currentLevel = 2
            if (preferences.getInt("level", 1) < 2) editor.putInt("level", 2)
            levelUp = true
            endGame()
        } else if (levelPoints > 1999 && currentLevel == 2) {
            currentLevel = 3
            if (preferences.getInt("level", 1) < 3) editor.putInt("level", 3)
            levelUp = true
            endGame()
        } else if (levelPoints > 2999 && currentLevel == 3) {
            currentLevel = 4
            if (preferences.getInt("level", 1) < 4) editor.putInt("level", 4)
            levelUp = true
            endGame()
        } else if (levelPoints > 3999 && currentLevel == 4) {
            currentLevel = 5
            if (preferences.getInt("level", 1) < 5) editor.putInt("level", 5)
            levelUp = true
            endGame()
        } else if (levelPoints > 4999 && currentLevel == 5) {
            currentLevel = 6
            if (preferences.getInt("level", 1) < 6) editor.putInt("level", 6)
            levelUp = true
            endGame()
        } else if (levelPoints > 5999 && currentLevel == 6) {
            currentLevel = 7
            if (preferences.getInt("level", 1) < 7) editor.putInt("level", 7)
            levelUp = true
            endGame()
        } else if (levelPoints > 6999 && currentLevel == 7) {
            currentLevel = 8
            if (preferences.getInt("level", 1) < 8) editor.putInt("level", 8)
            levelUp = true
            endGame()
        } else if (levelPoints > 7999 && currentLevel == 8) {
            currentLevel = 9
            if (preferences.getInt("level", 1) < 9) editor.putInt("level", 9)
            levelUp = true
            endGame()
            Toast.makeText(this, R.string.allUnlocked, Toast.LENGTH_SHORT).show()
        } else if (levelPoints > 8999 && currentLevel == 9) {
            levelUp = true
            endGame()
        } else {
            animateScore(score, levelPoints)
        }
        // Commits any "level" put above; the put alone is not written.
        editor.apply()
    }

    /**
     * Scores a wrong answer. In mode 2 it ends the round at once as a game over; otherwise the
     * next question follows once animateWrong finishes.
     */
    private fun onWrongAnswer() {
        wrongStreak++
        wrongCount = wrongStreak + savedWrong
        animateWrong()

        // With no correct answer yet the score stays at 0 whatever the streak formula would give.
        // In the timed mode the speed points already earned stand.
        if (gameMode == 2) {
            score = baseScore + levelPoints
        } else if (correctCount != 0) {
            levelPoints = (correctStreak * 2 - wrongStreak) * 65 * currentLevel
            score = baseScore + levelPoints
        } else {
            score = 0
        }

        if (score < 0) score = 0

        if (gameMode == 2) {
            myCountDownTimer.cancel()
            val currentTime = System.currentTimeMillis()
            lastAnswerTime = (currentTime - questionStartTime).toInt()
            binding.timerTV.setText(R.string.istekloVreme)
            vibrate(longArrayOf(0, 1000, 300, 100))
            playSound(R.raw.gameover)
            endGame()
        } else {
            binding.wrongCountTV.text = wrongCount.toString()
            vibrate(longArrayOf(0, 400))
            playSound(
                resources.getIdentifier(
                    "no" + (Random().nextInt(8) + 1),
                    "raw",
                    packageName
                )
            )
            animateScore(score, levelPoints)
        }
    }

    /**
     * Runs after endGame's delay or after the interstitial closes; it offers continue after a
     * level-up and restart otherwise, hides the waiting view and reports the score and wrong count
     * for achievements.
     */
    private fun showResults() {
        binding.backButton.visibility = View.VISIBLE
        if (!levelUp) {
            binding.continueButton.visibility = View.GONE
            binding.restartButton.visibility = View.VISIBLE
        } else {
            binding.continueButton.visibility = View.VISIBLE
            binding.restartButton.visibility = View.GONE
        }
        binding.waitingView.visibility = View.GONE
        updateAchievements(score, wrongCount, Build.VERSION.SDK_INT)
    }

    /**
     * Shows the next question unless the round has ended. It hides the marks, enables the buttons,
     * picks an index, animates the text in and fills the buttons in shuffled order.
     */
    private fun loadNextQuestion() {

        if (!gameOver) {
            binding.poljeAXIV.visibility = View.INVISIBLE
            binding.poljeBXIV.visibility = View.INVISIBLE
            binding.poljeCXIV.visibility = View.INVISIBLE
            binding.poljeDXIV.visibility = View.INVISIBLE
            binding.poljeATV.isEnabled = true
            binding.poljeBTV.isEnabled = true
            binding.poljeCTV.isEnabled = true
            binding.poljeDTV.isEnabled = true

            questionNumber++
            binding.titleTV.text = getString(R.string.pitanjeBr, questionNumber)

            pickNextQuestion()
            val questionDisplay = svaPitanjaNiz[questionIndex]

            val inAnimation: Animation
            val outAnimation: Animation

            // Only the first question slides in from the top with no out animation; later ones
            // slide right to left.
            if (questionNumber == 1) {
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top)
                binding.questionSwitcher.inAnimation = inAnimation
            } else {
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
                outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
                binding.questionSwitcher.inAnimation = inAnimation
                binding.questionSwitcher.outAnimation = outAnimation
            }
            binding.questionSwitcher.setText(fromHtml(questionDisplay))

            val odgovori = ArrayList<String?>()
            odgovori.add(sviOdgovoriTacniNiz[questionIndex])
            odgovori.add(sviOdgovoriNetacniNiz1[questionIndex])
            odgovori.add(sviOdgovoriNetacniNiz2[questionIndex])
            odgovori.add(sviOdgovoriNetacniNiz3[questionIndex])

            // Shuffling puts the correct answer on a random button; checkAnswer finds it by text,
            // not by position.
            Collections.shuffle(odgovori)

            answerA = odgovori[0].toString()
            answerB = odgovori[1].toString()
            answerC = odgovori[2].toString()
            answerD = odgovori[3].toString()

            binding.poljeATV.text = fromHtml(answerA)
            binding.poljeBTV.text = fromHtml(answerB)
            binding.poljeCTV.text = fromHtml(answerC)
            binding.poljeDTV.text = fromHtml(answerD)
            // Mode 2 times each question from the moment it is shown.
            if (gameMode == 2) {
                questionStartTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Saves the chosen mode and recreates the activity, so onCreate reads the new mode; the first
     * list item maps to 1 and the second to 2. Round progress restarts, but currentLevel stays
     * because it lives in the companion.
     */
    private fun changeTimeLimit(minuti: Int) {
        editor.putInt("MinutaPitanja", minuti).apply()

        myCountDownTimer.cancel()
        progressBar?.max = currentLevel * 1000
        progressBar?.progress = 0

        recreate()
    }

    /**
     * Ends a round by game over or level-up: sets gameOver, fills the summary, stops sound and
     * timer, and slides the overlay in if it is hidden. The waiting view stays up until
     * showResults runs.
     */
    private fun endGame() {
        invalidateOptionsMenu()
        gameOver = true

        bannerAdView?.visibility = View.GONE

        binding.finalScoreTV.text = score.toString()
        binding.totalQuestionsTV.text = getString(R.string.UkupnoPitanja, correctCount + wrongCount)
        binding.totalCorrectTV.text = getString(R.string.UkupnoTacnih, correctCount)
        binding.totalWrongTV.text = getString(R.string.UkupnoNetacnih, wrongCount)
        effectPlayer?.release()
        if (musicOn) {
            try {
                musicPlayer?.pause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        myCountDownTimer.cancel()

        bannerAdView?.visibility = View.GONE

        if (binding.gameOverLayout.visibility != View.VISIBLE) {
            val slideInFromTopAnimation =
                AnimationUtils.loadAnimation(this, R.anim.dolaziodozgo)

            binding.gameOverLayout.visibility = View.VISIBLE
            binding.gameOverLayout.startAnimation(slideInFromTopAnimation)
        }

        //Handle new record and level up
        if (!levelUp) {
            binding.titleTV.text = getString(R.string.Rekord)
            binding.scoreTV.text = preferences.getInt("Rekord", 0).toString()
            binding.resultImage.setImageResource(R.drawable.gameover)
        } else {
            binding.resultImage.setImageResource(R.drawable.levelup)
            playSound(R.raw.levelup)
            binding.titleTV.text = getString(R.string.PresaoNivo)
            binding.scoreTV.text = getString(R.string.nivoBr, currentLevel)
        }

        val pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse)
        binding.resultImage.startAnimation(pulseAnimation)

        // A separate Handler is used here, so onStop's clearing of the handler field does not
        // cancel this delayed step.
        Handler(Looper.getMainLooper()).postDelayed({
            val localInterstitialAd = interstitialAd
            // The interstitial appears only while not paused, with a score above 150 and no
            // level-up; every other case goes straight to showResults.
            if (localInterstitialAd != null && !paused && score > 150 && !levelUp) {
                localInterstitialAd.show(this)

                overridePendingTransition(R.anim.dolaziodozgo, R.anim.miruje)
            } else {
                showResults()
            }
        }, 2000)

        // The record is saved only when this score beats the stored one.
        if (score > preferences.getInt("Rekord", 0)) {
            editor.putInt("Rekord", score).apply()
        }

        binding.waitingView.visibility = View.VISIBLE

        binding.backButton.visibility = View.GONE
        binding.continueButton.visibility = View.GONE

    }

    /**
     * Rebuilds the current level's positions before loading the first question; at least one
     * question must have this level, since pickNextQuestion draws from this list.
     */
    private fun prepareQuestions() {
        pozicijeOvogNivoa = ArrayList()
        val length = nivoiNiz.size
        for (j in 0 until length) {
            if (nivoiNiz[j] == currentLevel)
                pozicijeOvogNivoa.add(j)
        }
        loadNextQuestion()
    }

    /**
     * Relaunches with the same intent; the companion level stays, so the same level is replayed
     * with a fresh score.
     */
    private fun restartActivity() {
        progressBar?.max = currentLevel * 1000
        progressBar?.progress = 0
        finish()
        startActivity(intent)
        overridePendingTransition(R.anim.dolaziodozgo, R.anim.izlazinadole)
    }

    /**
     * Sets the default locale and this activity's resource configuration before any strings are
     * looked up.
     */
    private fun setLanguage(language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale)
        } else {
            @Suppress("DEPRECATION")
            configuration.locale = locale
        }

        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, displayMetrics)
    }

    /**
     * Counts the score label up or down from its displayed number to the new score over 700 ms,
     * treating an empty label as 0, while the progress bar jumps straight to the round's points.
     */
    private fun animateScore(score: Int, newLevelPoints: Int) {
        val progressTV: String = binding.scoreTV.text.toString()
        val animatedProgress =
            ValueAnimator.ofInt(if (progressTV == "") 0 else progressTV.toInt(), score)
        animatedProgress.duration = 700
        animatedProgress.addUpdateListener { animation ->
            binding.scoreTV.text = animation.animatedValue.toString()
        }
        animatedProgress.start()
        progressBar?.progress = newLevelPoints
    }

    /**
     * Uses the single shared mediaPlayer, releasing the previous sound first so only one plays;
     * each player releases itself when it completes.
     */
    private fun playSound(soundId: Int) {
        if (soundOn) {
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(this, soundId)
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener { mp -> mp.release() }
        }
    }

    /**
     * The heartbeat uses its own player at a fixed volume of 1 − ln 60 / ln 100, about 0.11.
     */
    private fun playEffect(effectId: Int) {
        effectPlayer?.release()
        val effectVolume: Float = (1 - ln(60.0) / ln(100.0)).toFloat()
        if (soundOn) {
            effectPlayer = MediaPlayer.create(this, effectId)
            effectPlayer?.setVolume(effectVolume, effectVolume)
            effectPlayer?.start()
            effectPlayer?.setOnCompletionListener { mp -> mp.release() }
        }
    }

    /**
     * Marks the wrong choice and shakes the wrong counter for 2000 ms; outside mode 2 the next
     * question loads when it ends, while in mode 2 the round has already ended.
     */
    private fun animateWrong() {
        poljeCheckedView.setImageResource(R.drawable.no)
        poljeCheckedView.visibility = View.VISIBLE

        val oa1 = ObjectAnimator.ofFloat(
            binding.wrongCountTV,
            "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f
        )
        oa1.duration = 2000

        oa1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                if (gameMode != 2) loadNextQuestion()
            }
        })

        oa1.start()
    }

    /**
     * Marks the correct choice and shakes the correct counter for 1000 ms, then asks for the next
     * question, which loadNextQuestion skips if this answer ended the round.
     */
    private fun animateCorrect() {
        poljeCheckedView.setImageResource(R.drawable.yes)
        poljeCheckedView.visibility = View.VISIBLE

        val oa1 = ObjectAnimator.ofFloat(
            binding.correctCountTV,
            "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f
        )
        oa1.duration = 1000

        oa1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                loadNextQuestion()
            }
        })

        oa1.start()
    }

    /**
     * Places the floating image at a random left margin below half the screen width and a random
     * top margin below two thirds of its height, with a random rotation from 0 to 258 degrees and
     * random mirroring. A 100 ms fade from 1 to 0 repeats 0 to 5 times and leaves the image
     * transparent.
     */
    fun spawnFloatingImage() {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParams.setMargins(
            Random().nextInt(screenWidth / 2),
            Random().nextInt(screenHeight / 3 * 2),
            10,
            250
        )

        binding.floatingImage.rotation = (Random().nextInt(259)).toFloat()
        binding.floatingImage.scaleX = if (Random().nextInt(2) == 0) -1f else 1f
        binding.floatingImage.scaleY = if (Random().nextInt(2) == 0) -1f else 1f

        binding.floatingImage.layoutParams = layoutParams

        binding.floatingImage.adjustViewBounds = true
        binding.floatingImage.maxWidth = Random().nextInt(screenWidth)
        binding.floatingImage.setMinimumWidth(screenWidth / 4)

        val animatedAlpha = ObjectAnimator.ofFloat(binding.floatingImage, "alpha", 1.0f, 0.0f)
        animatedAlpha.duration = 100
        animatedAlpha.repeatCount = Random().nextInt(6)
        animatedAlpha.start()
    }


    /**
     * After a plain game over, back exits at once; during play or after a level-up it asks first,
     * since progress would be lost.
     */
    override fun onBackPressed() {
        if (gameOver && !levelUp) {
            finish()
            overridePendingTransition(R.anim.dolazisleva, R.anim.izlazinadesno)
        } else {
            val dialogClickListener =
                DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {

                            myCountDownTimer.cancel()
                            effectPlayer?.release()
                            mediaPlayer?.release()
                            interstitialAd?.let {
                                // An interstitial is shown on exit only mid-round and only after
                                // more than one answer.
                                if (!gameOver && (correctCount + wrongCount) > 1) {
                                    it.show(this)
                                }
                            }
                            finish()
                            overridePendingTransition(R.anim.dolazisleva, R.anim.izlazinadesno)

                        }
                    }
                }

            val builder = AlertDialog.Builder(this)
            val dialogView = View.inflate(baseContext, R.layout.dialog, null)
            dialogView.findViewById<TextView>(R.id.textNaslovaTV).setText(R.string.ExitGame)
            builder.setCustomTitle(dialogView)
                .setMessage(R.string.progressLost)
                .setPositiveButton(R.string.Yes, dialogClickListener)
                .setNegativeButton(R.string.No, dialogClickListener).show()
        }
    }

    /**
     * Sets up the screen, loads the question arrays, wires the controls, starts the first question
     * and then the timer. The arrays must be loaded before prepareQuestions reads them.
     */
    @SuppressLint("CommitPrefEdits", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPitanjaBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        gameOver = false

        // Reserves the banner's stored height, "visinaBannera" with a default of 50, as a raw
        // layout height.
        binding.bannerSpace.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            preferences.getInt("visinaBannera", 50)
        )

        setLanguage(preferences.getString("jezik", "").toString())
        musicOn = preferences.getBoolean("Muzika", true)
        if (musicOn) binding.musicToggle.text = getString(R.string.Note)
        else binding.musicToggle.text = getString(R.string.Nota)

        gameMode = preferences.getInt("MinutaPitanja", 1)
        timeLeft = (gameMode * 60000).toLong()

        binding.questionSwitcher.setFactory {
            val tv = TextView(this)
            tv.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            tv.gravity = Gravity.CENTER
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                tv.setTextAppearance(applicationContext, android.R.style.TextAppearance_DeviceDefault_Large)
            } else {
                @Suppress("DEPRECATION")
                tv.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Large)
            }

            tv.setTextColor(ContextCompat.getColor(this, R.color.crna))
            tv
        }

        binding.musicToggle.setOnClickListener { toggleMusic() }
        binding.clockTV.setOnClickListener {
            timeChoiceDialog?.show()
        }

        binding.backButton.setOnTouchListener(this)
        binding.restartButton.setOnTouchListener(this)
        binding.continueButton.setOnTouchListener(this)

        nivoiNiz = resources.getIntArray(R.array.nivoi)
        svaPitanjaNiz = resources.getStringArray(R.array.pitanja)
        sviOdgovoriTacniNiz = resources.getStringArray(R.array.odgovoriTacni)
        sviOdgovoriNetacniNiz1 = resources.getStringArray(R.array.odgovoriNetacni1)
        sviOdgovoriNetacniNiz2 = resources.getStringArray(R.array.odgovoriNetacni2)
        sviOdgovoriNetacniNiz3 = resources.getStringArray(R.array.odgovoriNetacni3)

        levelUp = false
        correctCount = 0
        wrongCount = 0
        score = 0
        baseScore = 0
        savedCorrect = 0
        savedWrong = 0

        binding.poljeATV.setOnClickListener { checkAnswer(it) }
        binding.poljeBTV.setOnClickListener { checkAnswer(it) }
        binding.poljeCTV.setOnClickListener { checkAnswer(it) }
        binding.poljeDTV.setOnClickListener { checkAnswer(it) }
        binding.finalScoreTV.setOnClickListener { confirmResetRecord() }
        binding.resetRecordButton.setOnClickListener { confirmResetRecord() }
        binding.backButton.setOnClickListener { onBackPressed() }
        binding.restartButton.setOnClickListener { restartActivity() }
        binding.continueButton.setOnClickListener { retryRound() }

        // The time dialog preselects item gameMode − 1, and choosing an item recreates the
        // activity through changeTimeLimit.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.OdaberiVreme))

        builder.setSingleChoiceItems(
            R.array.VremeTesta,
            gameMode - 1
        ) { _, which ->
            changeTimeLimit(which + 1)
            timeChoiceDialog?.dismiss()
        }

        builder.setCancelable(true)

        timeChoiceDialog = builder.create()

        progressBar = findViewById(R.id.progressBar)
        progressBar?.max = currentLevel * 1000
        progressBar?.progress = 0

        binding.levelTV.text = getString(R.string.nivoBr, currentLevel)
        prepareQuestions()

        playSound(R.raw.start)

        if (musicPlayer == null) {
            musicPlayer = MediaPlayer.create(this, R.raw.ritam)
            musicPlayer?.isLooping = true
        }

        // Mode 2 gives 11 seconds per question; any other mode gives 60 seconds for the whole
        // round.
        if (gameMode == 2) {
            timeLeft = 11000
            questionStartTime = System.currentTimeMillis()
        } else timeLeft = 60000

        myCountDownTimer = object : CountDownTimer(timeLeft, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val timeText = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toString()
                binding.timerTV.text = timeText
                timeLeft = millisUntilFinished
                // Tick text is whole seconds; the heartbeat starts at 6 in mode 2 and at 10 in
                // mode 1.
                if (timeText == "6" && gameMode == 2) playEffect(R.raw.hart6)
                if (timeText == "10" && gameMode == 1) playEffect(R.raw.hart10)
            }

            override fun onFinish() {
                binding.timerTV.setText(R.string.istekloVreme)
                vibrate(longArrayOf(0, 1000, 300, 200, 300, 200, 300, 200))
                playSound(R.raw.gameover)
                binding.clockTV.text = getString(R.string.SatKraj)
                endGame()
            }
        }.start()

        // Ads load only when UvodActivity holds a consent flag.
        if (UvodActivity.adConsentFlag != null) initAds()
    }

    /**
     * Stops the timer and frees both players this screen owns.
     */
    override fun onDestroy() {
        super.onDestroy()
        myCountDownTimer.cancel()
        effectPlayer?.release()
        try {
            musicPlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The hardware menu key opens the time dialog.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            timeChoiceDialog?.show()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Pauses music and marks the screen paused so endGame skips the interstitial.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        if (musicOn) {
            try {
                musicPlayer?.pause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Signs in again and resumes music unless the round has ended or music is off.
     */
    override fun onResume() {
        super.onResume()
        signIn()
        paused = false
        if (!gameOver && musicOn) {
            try {
                musicPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Spawns the first floating image within 7 seconds, then reschedules itself at random delays
     * under 20 seconds.
     */
    override fun onStart() {
        super.onStart()

        handler.postDelayed(object : Runnable {
            override fun run() {
                spawnFloatingImage()

                handler.postDelayed(
                    this,
                    Random().nextInt(20000).toLong()
                )
            }
        }, Random().nextInt(7000).toLong())
    }

    /**
     * Clears the floating image loop so it does not run while the screen is hidden.
     */
    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Shrinks a pressed button to 80% and restores it on release or cancel. Returning false lets
     * the button's click listener still fire.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.animate().scaleX(0.8f).setDuration(250).start()
                v.animate().scaleY(0.8f).setDuration(250).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.animate().cancel()
                v.animate().scaleX(1.0f).setDuration(250).start()
                v.animate().scaleY(1.0f).setDuration(250).start()
            }
        }
        return false
    }

    /**
     * currentLevel is shared by every instance and survives restart and recreate; setLevel chooses
     * the level before the screen starts.
     */
    companion object {
        private var currentLevel = 1
        fun setLevel(level: Int) {
            currentLevel = level
        }
    }

}
