package com.talrevo.quiz

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** What the screens' tests share: the device, the app's preferences and the ways a person acts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppCase {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = app.getSharedPreferences("com.talrevo.quiz", Context.MODE_PRIVATE)
    val vibrator get() = shadowOf(app.getSystemService(Vibrator::class.java))

    @Before
    fun device() {
        // This device plays every sound; each lasts ten minutes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // The start screen's companion lives as long as the class loader, as in one process.
        for ((name, value) in listOf("soundOn" to false, "adConsentFlag" to null)) {
            UvodActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    fun installPlayServices() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

    /** Starts the app as the launcher does. */
    fun launch() = Robolectric.buildActivity(
        UvodActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup()

    /** Signs in on the start screen through the sign-in screen, which answers with an account. */
    fun signIn(uvod: UvodActivity) {
        uvod.binding.signInButton.performClick()
        val request = shadowOf(uvod).nextStartedActivityForResult.intent
        shadowOf(uvod).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player@talrevo.example"))
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    fun image(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    fun quiz(level: Int): PitanjaActivity {
        PitanjaActivity.setLevel(level)
        return Robolectric.buildActivity(PitanjaActivity::class.java).setup().get()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    /** The right answer's array, then the three wrong ones', parallel to the questions. */
    val answerArrays = listOf(R.array.odgovoriTacni, R.array.odgovoriNetacni1, R.array.odgovoriNetacni2, R.array.odgovoriNetacni3)

    private val answerFields = listOf(R.id.poljeATV, R.id.poljeBTV, R.id.poljeCTV, R.id.poljeDTV)

    fun PitanjaActivity.answers() = answerFields.map { text(it) }

    /** The index in the question bank of the question whose four answers are on screen. */
    fun PitanjaActivity.question(): Int {
        val bank = answerArrays.map { resources.getStringArray(it) }
        val shown = answers().toSet()
        return bank[0].indices.single { i -> bank.map { it[i] }.toSet() == shown }
    }

    /** Taps the right answer, or a wrong one. */
    fun PitanjaActivity.tap(right: Boolean) {
        val correct = resources.getStringArray(R.array.odgovoriTacni)[question()]
        view<TextView>(answerFields[answers().indexOfFirst { (it == correct) == right }]).performClick()
    }

    /** Taps an answer, then waits for the next question. */
    fun PitanjaActivity.answer(right: Boolean) {
        tap(right)
        idle(2100)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> Any.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
}
