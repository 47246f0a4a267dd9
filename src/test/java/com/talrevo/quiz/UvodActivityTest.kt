/*
 * Exercises the start screen through Robolectric. It covers the stored settings applied at launch,
 * the sound and vibration switches, and the language, about and rate dialogs with the privacy
 * page. It also covers ad consent and the banner it decides, and Play Games sign-in with
 * leaderboards and achievements. Every screen is launched through AppCase with the launcher
 * intent, so state carried between launches lives in the preferences, the consent library and the
 * last signed-in account.
 */
package com.talrevo.quiz

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UvodActivityTest : AppCase() {
    /**
     * This is the action of the sign-in screen's intent. Tests compare with it to tell whether a
     * launch or a button started sign-in.
     */
    private val signInAction = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    /**
     * This store page is used for the store app's intent, for the browser fallback and inside the
     * share text.
     */
    private val storePage = "https://play.google.com/store/apps/details?id=com.talrevo.quiz"

    /**
     * Returns the next activity started for result, or null if there is none. Each call takes it
     * from the queue, so a later check sees only later starts.
     */
    private fun UvodActivity.startedForResult() = shadowOf(this).nextStartedActivityForResult?.intent

    /**
     * Returns the banner, which is the container's first child, or null while consent keeps it
     * from loading.
     */
    private fun UvodActivity.banner() = binding.bannerContainer.getChildAt(0) as AdView?

    private fun UvodActivity.npa() = banner()!!.request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa")

    @Test
    fun launchAppliesTheSavedSettingsAndTheThirdStartSignsIn() {
        // The stored settings are sr as the language, sound and vibration off, a banner height of
        // 77 and two earlier starts. This launch is the third, so it stores 3 and starts sign-in
        // at once.
        prefs.edit().putString("jezik", "sr").putBoolean("Sound", false).putBoolean("Vibracija", false)
            .putInt("visinaBannera", 77).putInt("UkljucioPuta", 2).commit()
        installPlayServices()
        val uvod = launch().get()
        assertEquals("Počni", uvod.binding.startButton.text)
        assertEquals(R.drawable.volume_off, image(uvod.binding.soundButton))
        assertEquals(R.drawable.vibrate_off, image(uvod.binding.vibrateButton))
        assertEquals(77, uvod.binding.bannerContainer.layoutParams.height)
        assertEquals(3, prefs.getInt("UkljucioPuta", 0))
        assertEquals(signInAction, uvod.startedForResult()!!.action)
        // The consent refresh finds no choice yet and asks for one.
        assertTrue(dialog().isShowing)
    }

    @Test
    fun withoutASavedLanguageTheDevicesIsUsedAndOnlyTheThirdStartSignsIn() {
        // With no language stored, the device's English is used and stored as en. Across four
        // launches only the third one starts sign-in.
        installPlayServices()
        for (start in 1..4) {
            val uvod = launch().get()
            assertEquals(start == 3, uvod.startedForResult() != null)
            assertEquals("Start", uvod.binding.startButton.text)
        }
        assertEquals("en", prefs.getString("jezik", null))
    }

    @Test
    fun startButtonOpensTheLevelGrid() {
        val uvod = launch().get()
        uvod.binding.startButton.performClick()
        assertEquals(NivoiActivity::class.java.name, shadowOf(uvod).nextStartedActivity.component!!.className)
    }

    @Test
    fun soundSwitchFlipsTheSettingAndBeepsWhenTurnedOn() {
        // Turning sound off stores false, swaps the icon, shows a toast and leaves both this
        // screen and a new quiz without a player. Turning it back on beeps here and gives the quiz
        // a playing player too, so the switch is shared with the quiz.
        val uvod = launch().get()
        uvod.binding.soundButton.performClick()
        assertFalse(prefs.getBoolean("Sound", true))
        assertEquals(R.drawable.volume_off, image(uvod.binding.soundButton))
        assertEquals(uvod.getString(R.string.SoundOFF), ShadowToast.getTextOfLatestToast())
        assertNull(uvod.mediaPlayer)
        assertNull(quiz(1).mediaPlayer)
        uvod.binding.soundButton.performClick()
        assertTrue(prefs.getBoolean("Sound", false))
        assertEquals(R.drawable.volume_on, image(uvod.binding.soundButton))
        assertEquals(uvod.getString(R.string.SoundON), ShadowToast.getTextOfLatestToast())
        assertTrue(uvod.mediaPlayer!!.isPlaying)
        assertTrue(quiz(1).mediaPlayer!!.isPlaying)
    }

    @Test
    fun vibrationSwitchFlipsTheSettingAndBuzzesWhenTurnedOn() {
        // Turning vibration off stores false, swaps the icon, shows a toast and does not buzz;
        // turning it back on buzzes once.
        val uvod = launch().get()
        uvod.binding.vibrateButton.performClick()
        assertFalse(prefs.getBoolean("Vibracija", true))
        assertEquals(R.drawable.vibrate_off, image(uvod.binding.vibrateButton))
        assertEquals(uvod.getString(R.string.VibracijaOFF), ShadowToast.getTextOfLatestToast())
        assertFalse(vibrator.isVibrating)
        uvod.binding.vibrateButton.performClick()
        assertTrue(prefs.getBoolean("Vibracija", false))
        assertEquals(R.drawable.vibrate_on, image(uvod.binding.vibrateButton))
        assertEquals(uvod.getString(R.string.VibracijaON), ShadowToast.getTextOfLatestToast())
        assertTrue(vibrator.isVibrating)
    }

    @Test
    fun vibrateHonoursTheSettingExceptForTheShortBuzz() {
        // With vibration off, a 200 ms pattern does nothing, but a 101 ms pattern still buzzes and
        // stops within 500 ms. With vibration on, the 200 ms pattern buzzes.
        prefs.edit().putBoolean("Vibracija", false).commit()
        val uvod = launch().get()
        uvod.vibrate(longArrayOf(0, 200))
        assertFalse(vibrator.isVibrating)
        uvod.vibrate(longArrayOf(0, 101))
        assertTrue(vibrator.isVibrating)
        idle(500)
        assertFalse(vibrator.isVibrating)
        prefs.edit().putBoolean("Vibracija", true).commit()
        uvod.vibrate(longArrayOf(0, 200))
        assertTrue(vibrator.isVibrating)
    }

    @Test
    fun languageDialogSavesTheChoiceAndRecreatesTheScreen() {
        // Picking sr and then en stores each language, and the same controller's current activity
        // shows the matching start text, so the screen is recreated. With hr stored, the language
        // button is GONE.
        val screen = launch()
        for ((row, language, start) in listOf(Triple(R.id.jezikJezici1TR, "sr", "Počni"), Triple(R.id.jezikJezici0TR, "en", "Start"))) {
            screen.get().binding.languageButton.performClick()
            // idle(0) runs the main-looper tasks that are pending before the check.
            ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
            idle(0)
            assertEquals(language, prefs.getString("jezik", null))
            assertEquals(start, screen.get().binding.startButton.text)
        }
        prefs.edit().putString("jezik", "hr").commit()
        assertEquals(View.GONE, launch().get().binding.languageButton.visibility)
    }

    @Test
    fun aboutDialogShowsTheLinkedTextAndCloses() {
        // The about text begins with the fixed intro, holds one link span and uses
        // LinkMovementMethod so that the link can be followed. OK closes the dialog.
        val uvod = launch().get()
        uvod.binding.aboutButton.performClick()
        val about = ShadowDialog.getLatestDialog()
        val text = about.findViewById<TextView>(R.id.textOdAboutTV)
        assertTrue(text.text.startsWith("Quiz is a general knowledge quiz"))
        assertEquals(1, (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).size)
        assertTrue(text.movementMethod is LinkMovementMethod)
        about.findViewById<View>(R.id.okOdAboutButton).performClick()
        assertFalse(about.isShowing)
    }

    @Test
    fun rateDialogSuggestsRatesSharesAndFallsBackToTheStorePage() {
        val uvod = launch().get()
        // Each tap reopens the rate dialog and presses one of its buttons.
        fun tap(button: Int) {
            uvod.binding.rateButton.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        }
        // A chooser wraps the real intent in EXTRA_INTENT, and this unwraps it.
        fun chosen() = shadowOf(uvod).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // Add question sends mail to the questions address. Rate opens the store app on the store
        // page. Share sends the page with two newlines, and dismiss closes the dialog.
        tap(R.id.AddQuestionButton)
        assertEquals("questions@talrevo.example", chosen().data!!.schemeSpecificPart)
        tap(R.id.rateButton)
        val store = shadowOf(uvod).nextStartedActivity
        assertEquals("com.android.vending", store.`package`)
        assertEquals(storePage, store.dataString)
        tap(R.id.shareButton)
        assertEquals("Try this quiz: $storePage\n\n", chosen().getStringExtra(Intent.EXTRA_TEXT))
        tap(R.id.dismissButton)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Without the store app, its web page opens in a browser.
        shadowOf(app).checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), browser)
        tap(R.id.rateButton)
        assertTrue(ShadowToast.showedToast("Google Play Store not found!"))
        assertEquals(storePage, shadowOf(uvod).nextStartedActivity.dataString)
    }

    @Test
    fun privacyPolicyShowsThePageAndHandsMailToAnEmailApp() {
        // Personalized consent is stored first, so the launch shows no consent form that could
        // cover the rate dialog.
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        val uvod = launch().get()
        uvod.binding.rateButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rateUsPrivacyTV).performClick()
        val policy = dialog()
        // The privacy text opens a dialog whose view is a WebView loaded with the policy page.
        val page = shadowOf(policy).view as WebView
        assertEquals("https://privacy.example/quiz", shadowOf(page).lastLoadedUrl)
        // Both kinds of link return true, meaning the WebView does not load them itself. A mailto
        // link goes to a chooser with a SENDTO mail intent, while another page is loaded into the
        // same view.
        fun follow(url: String) = page.webViewClient.shouldOverrideUrlLoading(page, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertTrue(follow("mailto:privacy@talrevo.example"))
        val mail = shadowOf(uvod).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("privacy@talrevo.example", mail.data!!.schemeSpecificPart)
        assertTrue(follow("https://privacy.example/terms"))
        assertEquals("https://privacy.example/terms", shadowOf(page).lastLoadedUrl)
        // The negative button on the policy dialog opens a new dialog, the consent form.
        policy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(0)
        assertTrue(dialog() != policy && dialog().isShowing)
        // The new choice replaces the banner.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(0)
        // Choosing negative on that form gives non-personalized ads: one banner remains, and it
        // requests npa "1".
        assertEquals(1, uvod.binding.bannerContainer.childCount)
        assertEquals("1", uvod.npa())
    }

    @Test
    fun consentDecidesTheBannerAndItsRequest() {
        // Personalized consent gives a banner requesting npa "0", and non-personalized consent
        // gives npa "1".
        val consent = ConsentInformation.getInstance(app)
        consent.consentStatus = ConsentStatus.PERSONALIZED
        assertEquals("0", launch().get().npa())
        consent.consentStatus = ConsentStatus.NON_PERSONALIZED
        assertEquals("1", launch().get().npa())
        // Undecided: the form asks, and its choice is stored and applied.
        consent.consentStatus = ConsentStatus.UNKNOWN
        // While consent is undecided, no banner loads until the form is answered. Positive stores
        // PERSONALIZED, loads an npa "0" banner and stores the container's height as
        // visinaBannera.
        var uvod = launch().get()
        assertNull(uvod.banner())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals(ConsentStatus.PERSONALIZED, consent.consentStatus)
        assertEquals("0", uvod.npa())
        assertEquals(uvod.binding.bannerContainer.layoutParams.height, prefs.getInt("visinaBannera", 0))
        // Closing the form without a choice leaves consent undecided and shows no banner.
        consent.consentStatus = ConsentStatus.UNKNOWN
        // Cancelling the form leaves consent UNKNOWN and no banner.
        uvod = launch().get()
        dialog().cancel()
        idle(0)
        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
        assertNull(uvod.banner())
        // Outside the EEA a non-personalized banner loads at once.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        // No form shows at this launch, unlike the undecided launches above.
        uvod = launch().get()
        assertEquals("1", uvod.npa())
        assertFalse(dialog().isShowing)
    }

    @Test
    fun signInShowsTheGamesButtonsAndSignOutHidesThem() {
        // After sign-in, the leaderboards, achievements and sign-out buttons show and sign-in
        // becomes INVISIBLE, and trebaSamDaSePovezujeNaGames is stored true. Sign-out clears the
        // account and the flag at once, but the buttons swap back only after 3 s of idle.
        installPlayServices()
        val uvod = launch().get()
        signIn(uvod)
        with(uvod.binding) {
            assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                listOf(leaderboardsButton, achievementsButton, signOutButton, signInButton).map { it.visibility })
        }
        assertTrue(prefs.getBoolean("trebaSamDaSePovezujeNaGames", false))
        uvod.binding.signOutButton.performClick()
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
        assertFalse(prefs.getBoolean("trebaSamDaSePovezujeNaGames", true))
        idle(3000)
        assertEquals(View.VISIBLE, uvod.binding.signInButton.visibility)
        assertEquals(View.GONE, uvod.binding.signOutButton.visibility)
    }

    @Test
    fun signInBranches() {
        installPlayServices()
        // A failed sign-in shows why.
        var uvod = launch().get()
        uvod.binding.signInButton.performClick()
        // RESULT_CANCELED with an empty intent carries no account, so the toast formats
        // signin_other_error with "Sign-in was cancelled".
        shadowOf(uvod).receiveResult(uvod.startedForResult(), Activity.RESULT_CANCELED, Intent())
        assertEquals(uvod.getString(R.string.signin_other_error, "Sign-in was cancelled"), ShadowToast.getTextOfLatestToast())
        // A remembered session without an account falls back to the sign-in screen.
        prefs.edit().putBoolean("trebaSamDaSePovezujeNaGames", true).commit()
        // The flag is stored true but no account exists, so launching starts the sign-in screen.
        uvod = launch().get()
        assertEquals(signInAction, uvod.startedForResult()!!.action)
        // A cached account signs in on resume.
        signIn(uvod)
        // With the account from signIn cached, a fresh launch shows sign-out without asking.
        assertEquals(View.VISIBLE, launch().get().binding.signOutButton.visibility)
    }

    @Test
    fun withoutPlayServicesAnErrorDialogAndNoSignIn() {
        // Play services are not installed here, so the sign-in button shows an error dialog that
        // mentions Google Play services and starts nothing.
        val uvod = launch().get()
        uvod.binding.signInButton.performClick()
        assertTrue(shadowOf(dialog()).message.contains("Google Play services"))
        assertNull(uvod.startedForResult())
    }

    @Test
    fun leaderboardsOpenWhenSignedInElseSignInStarts() {
        // While signed out, the button starts sign-in. Once signed in, it starts SHOW_LEADERBOARD
        // with leaderboard_best_of as the leaderboardId.
        installPlayServices()
        val uvod = launch().get()
        uvod.binding.leaderboardsButton.performClick()
        assertEquals(signInAction, uvod.startedForResult()!!.action)
        signIn(uvod)
        uvod.binding.leaderboardsButton.performClick()
        val board = uvod.startedForResult()!!
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", board.action)
        assertEquals(uvod.getString(R.string.leaderboard_best_of), board.getStringExtra("leaderboardId"))
    }

    @Test
    fun achievementsOpenWhenSignedInElseSignInStarts() {
        // While signed out, the button starts sign-in. Once signed in, it starts
        // SHOW_ACHIEVEMENTS.
        installPlayServices()
        val uvod = launch().get()
        uvod.binding.achievementsButton.performClick()
        assertEquals(signInAction, uvod.startedForResult()!!.action)
        signIn(uvod)
        uvod.binding.achievementsButton.performClick()
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", uvod.startedForResult()!!.action)
    }

    @Test
    fun achievementThresholdsAreStrictAndCumulativeAndWaitForSignIn() {
        installPlayServices()
        val uvod = launch().get()
        signIn(uvod)
        val account = GoogleSignIn.getLastSignedInAccount(app)!!
        fun unlocked() = Games.getAchievementsClient(uvod, account).achievementsIntent.result.getStringArrayListExtra(AchievementsClient.UNLOCKED)!!.toSet()
        fun steps(id: Int) = Games.getAchievementsClient(uvod, account).achievementsIntent.result.getBundleExtra("steps")!!.getInt(uvod.getString(id))
        // The calls with 5000 and with 100 as the first value unlock nothing.
        uvod.updateAchievements(5000, 1, 30)
        uvod.updateAchievements(100, 0, 29)
        assertEquals(emptySet<String>(), unlocked())
        // A call with 15001 unlocks apprentice and journeyman and posts 15001 to the best_of
        // leaderboard.
        uvod.updateAchievements(15001, 1, 30)
        assertEquals(setOf(R.string.achievement_apprentice, R.string.achievement_journeyman).map { uvod.getString(it) }.toSet(), unlocked())
        assertEquals(15001L, Games.getLeaderboardsClient(uvod, account).getLeaderboardIntent(uvod.getString(R.string.leaderboard_best_of)).result.getLongExtra("score", 0))
        // Earned while signed out, sent once after the next sign-in.
        uvod.signOut()
        // Earned while signed out, this call unlocks nothing on Play Games; the count stays at 2.
        uvod.updateAchievements(45001, 0, 30)
        assertEquals(2, unlocked().size)
        signIn(uvod)
        // The first call after sign-in sends what was earned while signed out, making 5 unlocked.
        // After both calls, junior has 2 steps and veteran and omniscient have 1 each.
        uvod.updateAchievements(0, 1, 30)
        uvod.updateAchievements(0, 1, 30)
        assertEquals(5, unlocked().size)
        assertEquals(listOf(2, 1, 1), listOf(R.string.achievement_junior, R.string.achievement_veteran, R.string.achievement_omniscient).map { steps(it) })
    }
}
