/*
 * Gathers the quiz screen's views from the activity_pitanja layout once, when inflate builds the
 * binding, so the quiz activity reads and updates them through fields instead of repeated lookups.
 * The caller attaches root itself, since inflation has no parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView
import com.talrevo.quiz.R

/** The quiz screen's views (activity_pitanja), as view binding generates them. */
class ActivityPitanjaBinding private constructor(val root: View) {
    /**
     * The tests read scoreTV, levelTV, correctCountTV and wrongCountTV as plain text; for example,
     * levelTV shows "Level 3" on level 3.
     */
    val titleTV: TextView = root.findViewById(R.id.titleTV)
    val scoreTV: TextView = root.findViewById(R.id.scoreTV)
    val levelTV: TextView = root.findViewById(R.id.levelTV)
    val timerTV: TextView = root.findViewById(R.id.timerTV)
    val clockTV: TextView = root.findViewById(R.id.clockTV)
    val musicToggle: Button = root.findViewById(R.id.musicToggle)
    val correctCountTV: TextView = root.findViewById(R.id.correctCountTV)
    val wrongCountTV: TextView = root.findViewById(R.id.wrongCountTV)
    /**
     * In the tests, progressBar's progress matches the score: it is 260 after one right answer on
     * level 2.
     */
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val questionSwitcher: TextSwitcher = root.findViewById(R.id.questionSwitcher)
    /**
     * The four polje…TV fields show the answers in shuffled order. After a tap, exactly one of the
     * matching polje…XIV images becomes visible, and it shows the yes drawable when the answer was
     * right.
     */
    val poljeATV: TextView = root.findViewById(R.id.poljeATV)
    val poljeBTV: TextView = root.findViewById(R.id.poljeBTV)
    val poljeCTV: TextView = root.findViewById(R.id.poljeCTV)
    val poljeDTV: TextView = root.findViewById(R.id.poljeDTV)
    val poljeAXIV: ImageView = root.findViewById(R.id.poljeAXIV)
    val poljeBXIV: ImageView = root.findViewById(R.id.poljeBXIV)
    val poljeCXIV: ImageView = root.findViewById(R.id.poljeCXIV)
    val poljeDXIV: ImageView = root.findViewById(R.id.poljeDXIV)
    val bannerSpace: View = root.findViewById(R.id.bannerSpace)
    /**
     * The tests find the banner AdView as adViewContainer's first child.
     */
    val adViewContainer: FrameLayout = root.findViewById(R.id.adViewContainer)
    /**
     * gameOverLayout stays GONE during play and becomes VISIBLE when a round ends, with
     * resultImage showing gameover or levelup and the final score and totals beside it.
     */
    val gameOverLayout: View = root.findViewById(R.id.gameOverLayout)
    val resultImage: ImageView = root.findViewById(R.id.resultImage)
    val finalScoreTV: TextView = root.findViewById(R.id.finalScoreTV)
    val totalQuestionsTV: TextView = root.findViewById(R.id.totalQuestionsTV)
    val totalCorrectTV: TextView = root.findViewById(R.id.totalCorrectTV)
    val totalWrongTV: TextView = root.findViewById(R.id.totalWrongTV)
    val waitingView: View = root.findViewById(R.id.waitingView)
    val backButton: Button = root.findViewById(R.id.backButton)
    /**
     * In the tests, continueButton goes on to the next level and keeps the score, restartButton
     * finishes this screen and starts a new quiz, and resetRecordButton asks before it clears the
     * stored record and level.
     */
    val continueButton: Button = root.findViewById(R.id.continueButton)
    val restartButton: Button = root.findViewById(R.id.restartButton)
    val resetRecordButton: Button = root.findViewById(R.id.resetRecordButton)
    val floatingImage: ImageView = root.findViewById(R.id.floatingImage)

    companion object {
        // Inflates with no parent, so root is attached by the caller.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPitanjaBinding =
            ActivityPitanjaBinding(inflater.inflate(R.layout.activity_pitanja, null, false))
    }
}
