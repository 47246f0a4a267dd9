package app.games

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.Html
import android.text.Spanned
import android.widget.Toast

import b2.e_2

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.talrevo.quiz.R
import com.talrevo.quiz.UvodActivity

import d1.f_2

import java.util.Arrays

import p2.d_2
import p2.i_2

/**
 * Keeps the Play Games sign-in state and persists it in the "trebaSamDaSePovezujeNaGames"
 * preference so a later launch knows whether to reconnect silently. Subclasses react through
 * onSignedIn, onSignInFailed and showProgress.
 */
abstract class BaseGamesActivity : Activity() {

    private lateinit var signInClient: GoogleSignInClient
    private var achievementsClient: p2.a_2? = null
    private var leaderboardsClient: i_2? = null

    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    private var signedIn = false

    var screenHeight = 0
        private set
    var screenWidth = 0
        private set

    var density = 0f
        private set

    var mediaPlayer = null as MediaPlayer?

    //prikupljanje notifikacija o dostignuće
    class AchievementProgress {
        // A flag stays set until unlockAchievements sends it and clears it, so progress earned
        // while signed out is sent by the next updateAchievements call made while signed in.
        // bestScore is overwritten on every call.
        private var apprentice = false
        private var journeyman = false
        private var master = false
        private var superior = false
        private var unmistakable = false
        private var bestScore = 0

        fun isApprentice(): Boolean = apprentice
        fun isJourneyman(): Boolean = journeyman
        fun isMaster(): Boolean = master
        fun isSuperior(): Boolean = superior
        fun isUnmistakable(): Boolean = unmistakable
        fun getBestScore(): Int = bestScore

        fun hasNoProgress(): Boolean {
            return !apprentice && !journeyman && !master && !superior && !unmistakable && bestScore == 0
        }

        fun setApprentice(value: Boolean) { apprentice = value }
        fun setJourneyman(value: Boolean) { journeyman = value }
        fun setMaster(value: Boolean) { master = value }
        fun setSuperior(value: Boolean) { superior = value }
        fun setUnmistakable(value: Boolean) { unmistakable = value }
        fun setBestScore(value: Int) { bestScore = value }
    }

    private val achievementProgress = AchievementProgress()

    /**
     * A non-zero status stops sign-in and clears the persisted flag, so the next onCreate will not
     * try a silent sign-in. onCreate passes false so no dialog appears at startup, and startSignIn
     * passes true.
     */
    private fun checkPlayServices(checkForDialog: Boolean): Boolean {
        val api = e_2.n()
        val status = api.g(applicationContext)
        if (status != 0) {
            if (checkForDialog && api.j(status)) {
                // The result of this request is not handled, because onActivityResult only acts on
                // RC_SIGN_IN.
                val req = 6001
                val dialog = api.k(this, status, req)
                dialog?.show()
            }
            signedIn = false
            editor.putBoolean("trebaSamDaSePovezujeNaGames", false).apply()
            return false
        }
        return true
    }

    fun showAchievements() {
        // Both clients stay null until onSignedIn, so before sign-in this and showLeaderboards do
        // nothing.
        val client = achievementsClient
        client?.c()
            ?.h { intent -> launchAchievementsUi(this, intent) }
            ?.f { e -> showAchievementsError(this, e) }
    }

    fun showLeaderboards() {
        val client = leaderboardsClient
        client?.h(getString(R.string.leaderboard_best_of))
            ?.h { intent -> launchLeaderboardsUi(this, intent) }
            ?.f { e -> showLeaderboardsError(this, e) }
    }

    //ažuriranje notifikacije o dostignuće
    open fun updateAchievements(bestScore: Int, mistakes: Int, sdkInt: Int) {

        achievementProgress.setBestScore(bestScore)

        // The thresholds are strict and cumulative: 5000 earns nothing, and 32000 sets apprentice,
        // journeyman and master together.
        if (bestScore > 5000) achievementProgress.setApprentice(true)
        if (bestScore > 15000) achievementProgress.setJourneyman(true)
        if (bestScore > 30000) achievementProgress.setMaster(true)
        if (bestScore > 45000) achievementProgress.setSuperior(true)
        // Needs zero mistakes and an API level above Q, so API 30 or higher.
        if (mistakes == 0 && sdkInt > Build.VERSION_CODES.Q) achievementProgress.setUnmistakable(true)

        // Returns here when bestScore is 0 and no flag is set. Otherwise, if not signed in, the
        // flags are kept for a later call.
        if (achievementProgress.hasNoProgress()) return
        if (isSignedIn()) unlockAchievements()
    }

    //otključavanje dostignuće
    private fun unlockAchievements() {

        // Each flag is cleared after its calls, so a repeated call does not resend it. Every tier
        // except superior also sends a second id with d and then f(id, 1).
        achievementsClient?.let { client ->
            if (achievementProgress.isApprentice()) {
                client.g(getString(R.string.achievement_apprentice))
                client.d(getString(R.string.achievement_junior))
                client.f(getString(R.string.achievement_junior), 1)
                achievementProgress.setApprentice(false)
            }

            if (achievementProgress.isJourneyman()) {
                client.g(getString(R.string.achievement_journeyman))
                client.d(getString(R.string.achievement_senior))
                client.f(getString(R.string.achievement_senior), 1)
                achievementProgress.setJourneyman(false)
            }

            if (achievementProgress.isMaster()) {
                client.g(getString(R.string.achievement_master))
                client.d(getString(R.string.achievement_veteran))
                client.f(getString(R.string.achievement_veteran), 1)
                achievementProgress.setMaster(false)
            }

            if (achievementProgress.isSuperior()) {
                client.g(getString(R.string.achievement_superior))
                achievementProgress.setSuperior(false)
            }

            if (achievementProgress.isUnmistakable()) {
                client.g(getString(R.string.achievement_unmistakable))
                client.d(getString(R.string.achievement_omniscient))
                client.f(getString(R.string.achievement_omniscient), 1)
                achievementProgress.setUnmistakable(false)
            }
        }

        // The score is sent only when it is positive and is then reset to 0, so the same value is
        // not sent again until the next update.
        leaderboardsClient?.let { leaderboard ->
            if (achievementProgress.getBestScore() > 0) {
                leaderboard.b(getString(R.string.leaderboard_best_of), achievementProgress.getBestScore().toLong())
                achievementProgress.setBestScore(0)
            }
        }
    }

    /**
     * This checks the cached account and does not read the signedIn field, which only records
     * whether to reconnect on launch.
     */
    fun isSignedIn(): Boolean = GoogleSignIn.getLastSignedInAccount(this) != null

    open fun onSignInFailed() {
    }

    open fun onSignedIn(signInAccount: GoogleSignInAccount) {
        // Persisting true lets the next onCreate restore signedIn, so signIn takes the silent
        // path.
        signedIn = true
        editor.putBoolean("trebaSamDaSePovezujeNaGames", true).apply()

        achievementsClient = d_2.a(this, signInAccount)
        leaderboardsClient = d_2.c(this, signInAccount)
        val gamesClient = d_2.b(this, signInAccount)
        gamesClient.i(window.decorView.findViewById(android.R.id.content))
    }

    fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(html)
    }

    open fun showProgress(show: Boolean) {}

    /**
     * There are three paths: a cached account goes straight to onSignedIn; a previous session
     * tries a silent sign-in; otherwise the UI is told sign-in failed.
     */
    fun signIn() {
        if (isSignedIn()) {
            val account = GoogleSignIn.getLastSignedInAccount(this)
            account?.let { onSignedIn(it) }
        } else if (signedIn) {
            val signInTask = signInClient.silentSignIn()
            signInTask.b(this) { task -> handleSignInResult(this, task) }
        } else {
            onSignInFailed()
        }
    }

    /**
     * The flag is cleared before the asynchronous sign-out, so a relaunch during it will not sign
     * in silently.
     */
    fun signOut() {
        onSignInFailed()
        showProgress(true)
        signedIn = false
        editor.putBoolean("trebaSamDaSePovezujeNaGames", false).apply()

        signInClient
            .C()
            .b(this) { task ->
                onSignOutComplete(this, task)
            }
    }

    /**
     * The result arrives in onActivityResult under RC_SIGN_IN.
     */
    fun startSignIn() {
        if (checkPlayServices(true)) {
            showProgress(true)
            val intent = signInClient.signInIntent
            startActivityForResult(intent, RC_SIGN_IN)
        }
    }

    /**
     * The pattern {0, 101} plays even when "Vibracija" is off. A repeat index of -1 plays the
     * pattern once.
     */
    fun vibrate(pattern: LongArray) {
        if (preferences.getBoolean("Vibracija", true)
            || Arrays.equals(pattern, longArrayOf(0, 101))) {

            val vibrator: Vibrator =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val manager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                    manager.defaultVibrator
                } else {
                    getSystemService(VIBRATOR_SERVICE) as Vibrator
                }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createWaveform(pattern, -1)
                @Suppress("DEPRECATION")
                vibrator.vibrate(effect)
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(pattern, -1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // A failed sign-in throws c2.b_2 here, and its message is shown in a long toast.
                val account = task.n(c2.b_2::class.java)

                // The signed in account is stored in the result.
                account?.let { onSignedIn(it) }
            } catch (apiException: c2.b_2) {
                onSignInFailed()
                val msg = getString(R.string.signin_other_error, apiException.message)
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels

        density = resources.displayMetrics.density

        val prefs = getSharedPreferences("com.talrevo.quiz", Context.MODE_PRIVATE)
            ?: return

        preferences = prefs
        // One editor is reused for every write, and each write calls apply. This is why
        // CommitPrefEdits is suppressed.
        editor = preferences.edit()
        signedIn = preferences.getBoolean("trebaSamDaSePovezujeNaGames", false)

        // When this returns early, signInClient stays uninitialized. checkPlayServices has already
        // set signedIn to false, so signIn will not reach silentSignIn.
        if (!checkPlayServices(false))
            return

        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build()

        // Pripremim slogin klijent da možemo da se logujemo na Google Play
        signInClient = GoogleSignIn.getClient(this, gso)
    }

    companion object {

        private fun launchAchievementsUi(activity: BaseGamesActivity, intent: Intent) {
            val requestCode = 5001
            activity.startActivityForResult(intent, requestCode)
        }

        private fun showAchievementsError(
            activity: BaseGamesActivity,
            e: Exception
        ) {
            val errorMessage = activity.getString(R.string.achievements_exception)
            activity.showError(e, errorMessage)
        }

        private fun launchLeaderboardsUi(activity: BaseGamesActivity, intent: Intent) {
            val requestCode = 5001
            activity.startActivityForResult(intent, requestCode)
        }
        private fun showLeaderboardsError(
            activity: BaseGamesActivity,
            e: Exception
        ) {
            val errorMessage = activity.getString(R.string.leaderboards_exception)
            activity.showError(e, errorMessage)
        }

        private const val RC_SIGN_IN = 9001

        // Pomoćna metoda
        private fun handleSignInResult(activity: BaseGamesActivity, task: m3.h_2<GoogleSignInAccount>) {
            // If a silent sign-in fails, the code falls back to the interactive flow. That flow
            // proceeds only if checkPlayServices passes.
            if (task.q()) {
                // The signed in account is stored in the task's result.
                val signedInAccount = task.m() as GoogleSignInAccount
                activity.onSignedIn(signedInAccount)
            } else {
                // Player will need to sign-in explicitly using via UI
                activity.onSignInFailed()
                activity.startSignIn()
            }
        }

        //pomoćna metoda-

        private fun onDelayedSignInFailed(activity: BaseGamesActivity) {
            activity.onSignInFailed()
        }

        //pomoćna metoda-

        private fun onSignOutComplete(
            activity: BaseGamesActivity,
            task: m3.h_2<Void>
        ) {
            // After a successful sign-out, onSignInFailed runs once more 3 s later (3 * 1000 =
            // 3000 ms) on the main thread. After a failed sign-out, nothing runs.
            if (task.q()) {
                Handler(Looper.getMainLooper())
                    .postDelayed({
                        onDelayedSignInFailed(activity)
                    }, 3 * 1000.toLong())
            }
        }
    }

    private fun showError(e: Exception, errorMessage: String) {
        // Only c2.b_2 supplies a code; any other exception is shown with 0.
        val errorCode =
            (if (e is c2.b_2) e.b() else 0)
        val message = getString(
            R.string.status_exception_error,
            errorMessage,
            errorCode,
            e
        )
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_LONG
        ).show()
    }

    fun buildAdRequest(): f_2 {
        val extras =
            Bundle().apply {
                // AdMob reads the "npa" extra from the adapter bundle to decide whether ads are
                // non-personalized.
                putString(
                    "npa",
                    UvodActivity.adConsentFlag
                )
            }
        return f_2.a_2()
            .b(AdMobAdapter::class.java, extras)
            .c()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player last assigned to mediaPlayer; the field keeps that reference.
        if (mediaPlayer != null) {
            mediaPlayer?.release()
        }
    }
}
