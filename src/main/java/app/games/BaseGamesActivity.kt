/*
 * Provides an abstract activity base that wires Google Play Games sign-in, achievements and
 * leaderboards, plus vibration, HTML text, ad requests and screen metrics for subclasses. onCreate
 * must run first: it caches display metrics, loads the shared preferences and editor, reads the
 * persisted trebaSamDaSePovezujeNaGames flag into signedIn and, only if Play services are
 * available, builds the sign-in client. signIn, startSignIn and onActivityResult each end in
 * onSignedIn or onSignInFailed, and onSignedIn creates the achievements and leaderboards clients
 * that the show and unlock methods need. Scores reported through updateAchievements are buffered
 * in an AchievementProgress and sent to those clients once an account is signed in.
 */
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

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.tasks.Task
import com.talrevo.quiz.R
import com.talrevo.quiz.UvodActivity

import java.util.Arrays

abstract class BaseGamesActivity : Activity() {

    /**
     * Assigned in onCreate only after checkPlayServices passes, and used for the interactive,
     * silent and sign-out calls.
     */
    private lateinit var signInClient: GoogleSignInClient
    /**
     * Both clients stay null until onSignedIn, so showAchievements, showLeaderboards and
     * unlockAchievements do nothing before sign-in.
     */
    private var achievementsClient: AchievementsClient? = null
    private var leaderboardsClient: LeaderboardsClient? = null

    /**
     * Both are set in onCreate from the app's private preferences file; the one editor is reused,
     * and each write through it calls apply.
     */
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    /**
     * Mirrors the persisted trebaSamDaSePovezujeNaGames flag: loaded in onCreate, set true by
     * onSignedIn and false by signOut or a failed Play services check; signIn reads it to decide
     * whether to try a silent sign-in.
     */
    private var signedIn = false

    /**
     * Pixel sizes and density are read once in onCreate from the display metrics and can only be
     * changed from this class.
     */
    var screenHeight = 0
        private set
    var screenWidth = 0
        private set

    var density = 0f
        private set

    /**
     * Subclasses may assign a player here; onDestroy releases it.
     */
    var mediaPlayer: MediaPlayer? = null

    //prikupljanje notifikacija o dostignuće
    class AchievementProgress {
        /**
         * Each flag marks an achievement waiting to be sent and stays set across calls until
         * unlockAchievements sends and clears it, while bestScore is overwritten on every update.
         */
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

        /**
         * True when nothing is pending, which lets updateAchievements return before the sign-in
         * check and any client call.
         */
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
     * Any nonzero availability status counts as failure. With checkForDialog true and a
     * user-resolvable status, the platform error dialog is shown; in every failing case signedIn
     * and its persisted flag are cleared, so the next signIn call will not attempt a silent
     * sign-in. It writes through editor, so it must run after onCreate has set it.
     */
    private fun checkPlayServices(checkForDialog: Boolean): Boolean {
        val api = GoogleApiAvailability.getInstance()
        val status = api.isGooglePlayServicesAvailable(applicationContext)
        if (status != 0) {
            if (checkForDialog && api.isUserResolvableError(status)) {
                val req = 6001
                val dialog = api.getErrorDialog(this, status, req)
                dialog?.show()
            }
            signedIn = false
            editor.putBoolean("trebaSamDaSePovezujeNaGames", false).apply()
            return false
        }
        return true
    }

    /**
     * Asks the achievements client for its UI intent and starts it, or shows the error in a toast;
     * without a client the call does nothing.
     */
    fun showAchievements() {
        achievementsClient?.achievementsIntent
            ?.addOnSuccessListener { intent -> launchAchievementsUi(this, intent) }
            ?.addOnFailureListener { e -> showAchievementsError(this, e) }
    }

    /**
     * Same flow as showAchievements, for the single leaderboard named by leaderboard_best_of.
     */
    fun showLeaderboards() {
        leaderboardsClient?.getLeaderboardIntent(getString(R.string.leaderboard_best_of))
            ?.addOnSuccessListener { intent -> launchLeaderboardsUi(this, intent) }
            ?.addOnFailureListener { e -> showLeaderboardsError(this, e) }
    }

    //ažuriranje notifikacije o dostignuće
    open fun updateAchievements(bestScore: Int, mistakes: Int, sdkInt: Int) {

        achievementProgress.setBestScore(bestScore)

        // Thresholds are strict: a score of 20000 sets apprentice and journeyman, while exactly
        // 5000 sets none. The unmistakable flag needs zero mistakes and an sdkInt above Android Q
        // (API 29).
        if (bestScore > 5000) achievementProgress.setApprentice(true)
        if (bestScore > 15000) achievementProgress.setJourneyman(true)
        if (bestScore > 30000) achievementProgress.setMaster(true)
        if (bestScore > 45000) achievementProgress.setSuperior(true)
        if (mistakes == 0 && sdkInt > Build.VERSION_CODES.Q) achievementProgress.setUnmistakable(true)

        // Flags set while no account is signed in are kept in achievementProgress and sent by a
        // later call that finds an account.
        if (achievementProgress.hasNoProgress()) return
        if (isSignedIn()) unlockAchievements()
    }

    //otključavanje dostignuće
    private fun unlockAchievements() {

        // Each flag is cleared after its calls, so a repeated call does not resend it. Every tier
        // except superior also reveals a second id and then increments it by 1.
        achievementsClient?.let { client ->
            if (achievementProgress.isApprentice()) {
                client.unlock(getString(R.string.achievement_apprentice))
                client.reveal(getString(R.string.achievement_junior))
                client.increment(getString(R.string.achievement_junior), 1)
                achievementProgress.setApprentice(false)
            }

            if (achievementProgress.isJourneyman()) {
                client.unlock(getString(R.string.achievement_journeyman))
                client.reveal(getString(R.string.achievement_senior))
                client.increment(getString(R.string.achievement_senior), 1)
                achievementProgress.setJourneyman(false)
            }

            if (achievementProgress.isMaster()) {
                client.unlock(getString(R.string.achievement_master))
                client.reveal(getString(R.string.achievement_veteran))
                client.increment(getString(R.string.achievement_veteran), 1)
                achievementProgress.setMaster(false)
            }

            if (achievementProgress.isSuperior()) {
                client.unlock(getString(R.string.achievement_superior))
                achievementProgress.setSuperior(false)
            }

            if (achievementProgress.isUnmistakable()) {
                client.unlock(getString(R.string.achievement_unmistakable))
                client.reveal(getString(R.string.achievement_omniscient))
                client.increment(getString(R.string.achievement_omniscient), 1)
                achievementProgress.setUnmistakable(false)
            }
        }

        // The score is submitted only when positive and is then reset to 0, so a repeated call
        // with no new update submits nothing.
        leaderboardsClient?.let { leaderboard ->
            if (achievementProgress.getBestScore() > 0) {
                leaderboard.submitScore(getString(R.string.leaderboard_best_of), achievementProgress.getBestScore().toLong())
                achievementProgress.setBestScore(0)
            }
        }
    }

    /**
     * Reports only whether a last signed-in account is cached, independent of the signedIn field.
     */
    fun isSignedIn(): Boolean = GoogleSignIn.getLastSignedInAccount(this) != null

    /**
     * Hook with an empty body; PlayStoreActivity overrides it to reset its buttons.
     */
    open fun onSignInFailed() {
    }

    /**
     * Persists the flag so a later launch tries silent sign-in, creates the clients for this
     * account and attaches Games popups to the content view so they show over this activity.
     */
    open fun onSignedIn(signInAccount: GoogleSignInAccount) {
        signedIn = true
        editor.putBoolean("trebaSamDaSePovezujeNaGames", true).apply()

        achievementsClient = Games.getAchievementsClient(this, signInAccount)
        leaderboardsClient = Games.getLeaderboardsClient(this, signInAccount)
        val gamesClient = Games.getGamesClient(this, signInAccount)
        gamesClient.setViewForPopups(window.decorView.findViewById(android.R.id.content))
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24 and above; older releases use the one-argument form.
     */
    fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(html)
    }

    open fun showProgress(show: Boolean) {}

    /**
     * Three paths: a cached account goes straight to onSignedIn; otherwise a true signedIn flag
     * starts a silent sign-in whose result goes to handleSignInResult; otherwise onSignInFailed
     * runs with no request made.
     */
    fun signIn() {
        if (isSignedIn()) {
            val account = GoogleSignIn.getLastSignedInAccount(this)
            account?.let { onSignedIn(it) }
        } else if (signedIn) {
            val signInTask = signInClient.silentSignIn()
            signInTask.addOnCompleteListener(this) { task -> handleSignInResult(this, task) }
        } else {
            onSignInFailed()
        }
    }

    /**
     * onSignInFailed runs at once so the UI switches immediately, and the flag is cleared before
     * the sign-out request; on success onSignOutComplete calls onSignInFailed again after a delay.
     */
    fun signOut() {
        onSignInFailed()
        showProgress(true)
        signedIn = false
        editor.putBoolean("trebaSamDaSePovezujeNaGames", false).apply()

        signInClient
            .signOut()
            .addOnCompleteListener(this) { task ->
                onSignOutComplete(this, task)
            }
    }

    /**
     * Launches the interactive sign-in only when Play services pass the check, which may show the
     * resolution dialog; the result arrives in onActivityResult under RC_SIGN_IN.
     */
    fun startSignIn() {
        if (checkPlayServices(true)) {
            showProgress(true)
            val intent = signInClient.signInIntent
            startActivityForResult(intent, RC_SIGN_IN)
        }
    }

    /**
     * Vibrates when the Vibracija preference is true (default true), or when the pattern equals
     * {0, 101}, which plays even with the preference off. Repeat index -1 plays the waveform once,
     * and from API 31 the vibrator comes from VibratorManager.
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
        // Only the sign-in request code is handled; results from the achievements and leaderboards
        // screens pass through untouched.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // A failed sign-in throws ApiException here, and its message is shown in a long toast.
                val account = task.getResult(ApiException::class.java)

                // The signed in account is stored in the result.
                account?.let { onSignedIn(it) }
            } catch (apiException: ApiException) {
                onSignInFailed()
                val msg = getString(R.string.signin_other_error, apiException.message)
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Display metrics are cached before the preferences step, so they are set even when
        // onCreate returns early.
        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels

        density = resources.displayMetrics.density

        val prefs = getSharedPreferences("com.talrevo.quiz", Context.MODE_PRIVATE)
            ?: return

        preferences = prefs
        editor = preferences.edit()
        // editor must already be set here, because checkPlayServices writes through it on failure.
        signedIn = preferences.getBoolean("trebaSamDaSePovezujeNaGames", false)

        // Without Play services onCreate stops here and signInClient is left unassigned.
        if (!checkPlayServices(false))
            return

        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build()

        // Pripremim slogin klijent da možemo da se logujemo na Google Play
        signInClient = GoogleSignIn.getClient(this, gso)
    }

    companion object {

        /**
         * Both UI launchers use request code 5001, which onActivityResult does not handle.
         */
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
        private fun handleSignInResult(activity: BaseGamesActivity, task: Task<GoogleSignInAccount>) {
            if (task.isSuccessful) {
                // The signed in account is stored in the task's result.
                activity.onSignedIn(task.result)
            } else {
                // Player will need to sign-in explicitly using via UI
                activity.onSignInFailed()
                // A failed silent sign-in resets the UI and then falls back to the interactive
                // flow.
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
            task: Task<Void>
        ) {
            // Only a successful sign-out posts the callback; 3 * 1000 gives a 3000 ms wait on the
            // main looper before onSignInFailed runs again.
            if (task.isSuccessful) {
                Handler(Looper.getMainLooper())
                    .postDelayed({
                        onDelayedSignInFailed(activity)
                    }, 3 * 1000.toLong())
            }
        }
    }

    /**
     * Formats status_exception_error with the message, the status code and the exception itself,
     * then shows it in a long toast.
     */
    private fun showError(e: Exception, errorMessage: String) {
        // Only ApiException supplies a code; any other exception is shown with 0.
        val errorCode = if (e is ApiException) e.statusCode else 0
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

    /**
     * Each request carries the current UvodActivity.adConsentFlag under the npa key in the AdMob
     * adapter extras, so the value is read when the request is built.
     */
    fun buildAdRequest(): AdRequest {
        val extras =
            Bundle().apply {
                putString(
                    "npa",
                    UvodActivity.adConsentFlag
                )
            }
        return AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player last assigned to mediaPlayer; the field keeps that reference.
        if (mediaPlayer != null) {
            mediaPlayer?.release()
        }
    }
}
