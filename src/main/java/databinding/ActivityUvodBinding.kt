/*
 * Holds the start screen's views from activity_uvod, each looked up once when inflate builds the
 * binding. PlayGamesBinding is a second name for the same class, so code using either name works
 * with one binding type.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.talrevo.quiz.R

/**
 * The start screen's views (activity_uvod), as view binding generates them. PlayStoreActivity
 * knows the same binding as PlayGamesBinding.
 */
class ActivityUvodBinding private constructor(val root: View) {
    val startButton: Button = root.findViewById(R.id.startButton)
    val rateButton: Button = root.findViewById(R.id.rateButton)
    val aboutButton: Button = root.findViewById(R.id.aboutButton)
    val languageButton: Button = root.findViewById(R.id.languageButton)
    val vibrateButton: ImageView = root.findViewById(R.id.vibrateButton)
    val soundButton: ImageView = root.findViewById(R.id.soundButton)
    /**
     * In the tests, after sign-in the leaderboards, achievements and sign-out buttons show while
     * signInButton becomes INVISIBLE, and sign-out swaps them back.
     */
    val signInButton: Button = root.findViewById(R.id.signInButton)
    val signOutButton: Button = root.findViewById(R.id.signOutButton)
    val signedInLabel: TextView = root.findViewById(R.id.signedInLabel)
    val leaderboardsButton: Button = root.findViewById(R.id.leaderboardsButton)
    val achievementsButton: Button = root.findViewById(R.id.achievementsButton)
    val signInProgress: ProgressBar = root.findViewById(R.id.signInProgress)
    /**
     * bannerContainer's height is set from the stored visinaBannera value, and the banner AdView
     * is added as its first child.
     */
    val bannerContainer: FrameLayout = root.findViewById(R.id.bannerContainer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityUvodBinding =
            ActivityUvodBinding(inflater.inflate(R.layout.activity_uvod, null, false))
    }
}

/**
 * This is a typealias, not a subclass: both names denote one class, so no conversion is needed
 * between them.
 */
typealias PlayGamesBinding = ActivityUvodBinding
