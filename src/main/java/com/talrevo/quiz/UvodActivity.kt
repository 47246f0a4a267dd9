/*
 * Runs the quiz's start screen. It restores saved language, sound, vibration and banner-height
 * settings before inflating the layout, then sends each registered button tap through onClick to a
 * dialog, a setting toggle, a sign-in action or the level screen. Ads follow a consent chain:
 * onStateRefreshed asks the consent library for the user's status and either applies it through
 * applyAdConsent or opens the consent form. The form's close callback feeds back into
 * applyAdConsent, which sizes the container and calls loadBannerAd. Settings are written with the
 * shared preferences editor under keys that onCreate reads back, so the key names on both sides
 * must stay in step.
 */
package com.talrevo.quiz

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.games.PlayStoreActivity
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import databinding.ActivityUvodBinding
import java.net.URL
import java.util.Locale

/**
 * Acts as both the touch listener for the press-scale effect and the click listener for the menu
 * buttons, so the buttons are registered with this instance rather than with separate lambdas.
 */
class UvodActivity : PlayStoreActivity(), View.OnTouchListener, View.OnClickListener {
    companion object {
        /**
         * Kept in the companion so it can be read without a reference to this activity; only this
         * class writes it, from the "Sound" preference in onCreate and in toggleSound.
         */
        var soundOn = false
            private set
        /**
         * Set by applyAdConsent to "0" after personalized consent and to "1" after
         * non-personalized consent; it stays null until consent has been applied.
         */
        var adConsentFlag: String? = null
            private set
    }

    /**
     * Used both as the privacy address given to the consent form builder and as the page the
     * privacy WebView opens.
     */
    private val privacyUrl = "https://privacy.example/quiz"
    /**
     * Checked with isInitialized in showConsentForm so a second form is not built while one is
     * already showing.
     */
    private lateinit var consentForm: ConsentForm
    /**
     * Replaced by loadBannerAd on each consent decision, and the previous view is removed and
     * destroyed first.
     */
    private lateinit var bannerAdView: AdView

    /**
     * Set from isRequestLocationInEeaOrUnknown when consent info arrives, not from the user's
     * choice; true means the stored consent status decides the ads and the privacy dialog offers
     * the consent form again.
     */
    private var personalizedAds = true
    /**
     * Language code restored in onCreate from the "jezik" preference, defaulting to the device
     * language; the value "hr" hides the language button.
     */
    private var language = ""

    //<editor-fold desc="About Dialog">
    private fun showAboutDialog() {
        val dialog = Dialog(this)
        // Clearing the window background leaves only the layout's own drawing instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_about)
        dialog.setCancelable(true)
        val aboutText = dialog.findViewById<TextView>(R.id.textOdAboutTV)
        // The string resource is HTML, and the link movement method makes its links tappable.
        aboutText.text = fromHtml(getString(R.string.ONama))
        aboutText.movementMethod = LinkMovementMethod.getInstance()
        val ok = dialog.findViewById<Button>(R.id.okOdAboutButton)
        ok.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
    //</editor-fold>

    //<editor-fold desc="Language Dialog">
    private fun showLanguageDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_jezici)
        // Each row stores the chosen code, then recreate rebuilds the activity so onCreate applies
        // the locale again before inflating the layout with the new strings.
        dialog.findViewById<TableRow>(R.id.jezikJezici0TR).setOnClickListener {
            setLanguage("en")
            dialog.dismiss()
            recreate()
        }
        dialog.findViewById<TableRow>(R.id.jezikJezici1TR).setOnClickListener {
            setLanguage("sr")
            dialog.dismiss()
            recreate()
        }
        dialog.show()
    }
    //</editor-fold>

    //<editor-fold desc="Ad Consent">
    private fun showConsentForm() {
        if (::consentForm.isInitialized && consentForm.isShowing) return
        // Building the form only prepares it; load() at the end of this method starts loading, and
        // the form is shown from onConsentFormLoaded once loading finishes.
        consentForm = ConsentForm.Builder(this, URL(privacyUrl))
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        super.onConsentFormLoaded()
                        //Only show while the activity is alive
                        if (!isFinishing || !isDestroyed) {
                            try {
                                consentForm.show()
                            } catch (ignored: WindowManager.BadTokenException) {
                                ConsentInformation.getInstance(this@UvodActivity).consentStatus = ConsentStatus.UNKNOWN
                            }
                        }
                    }

                    override fun onConsentFormError(errorDescription: String?) {
                        super.onConsentFormError(errorDescription)
                        // A load failure likewise leaves the status UNKNOWN and loads no banner.
                        ConsentInformation.getInstance(this@UvodActivity).consentStatus = ConsentStatus.UNKNOWN
                    }

                    override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                        super.onConsentFormClosed(consentStatus, userPrefersAdFree)
                        // Only the two explicit choices store a status and load a banner; a null
                        // or any other status is reset to UNKNOWN and nothing is loaded.
                        when (consentStatus) {
                            ConsentStatus.PERSONALIZED -> {
                                ConsentInformation.getInstance(this@UvodActivity).consentStatus = ConsentStatus.PERSONALIZED
                                applyAdConsent(true)
                            }
                            ConsentStatus.NON_PERSONALIZED -> {
                                ConsentInformation.getInstance(this@UvodActivity).consentStatus = ConsentStatus.NON_PERSONALIZED
                                applyAdConsent(false)
                            }
                            else -> {
                                ConsentInformation.getInstance(this@UvodActivity).consentStatus = ConsentStatus.UNKNOWN
                            }
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build()
        consentForm.load()
    }

    private fun getBannerAdSize(): AdSize {
        // The container is 0 px wide before its first layout pass, so the screen width is used in
        // that case.
        var adWidthPixels = binding.bannerContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = screenWidth.toFloat()
        }
        // The adaptive size call takes dp, so pixels are divided by density and truncated; for
        // example, 1080 px at density 2.75 is 392.7, which gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun applyAdConsent(personalized: Boolean) {
        MobileAds.initialize(applicationContext)
        val bannerAdSize = getBannerAdSize()
        val heightPixels = bannerAdSize.getHeightInPixels(applicationContext)
        // The container takes the ad's height in advance, and that height is saved under
        // "visinaBannera" so that the next onCreate reserves the same space before any ad loads.
        binding.bannerContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPixels)
        editor.putInt("visinaBannera", heightPixels).apply()
        // A value of "0" marks personalized consent and "1" marks non-personalized consent.
        adConsentFlag = if (personalized) "0" else "1"
        loadBannerAd()
    }

    private fun loadBannerAd() {
        // A banner loaded under an earlier consent gives way to the new one.
        if (::bannerAdView.isInitialized) {
            binding.bannerContainer.removeView(bannerAdView)
            bannerAdView.destroy()
        }
        bannerAdView = AdView(this)
        binding.bannerContainer.addView(bannerAdView)
        // The ads SDK needs both the size and the unit id set before loadAd is called.
        bannerAdView.adSize = getBannerAdSize()
        bannerAdView.adUnitId = resources.getString(R.string.banner_ad_id)
        bannerAdView.loadAd(buildAdRequest())
    }

    private fun showPrivacyPolicy() {
        val dialog = AlertDialog.Builder(this)
        val myWebView = WebView(this)
        myWebView.loadUrl(privacyUrl)

        // From API 24 the WebView calls the WebResourceRequest overload of
        // shouldOverrideUrlLoading, and older versions call the String one, so each branch
        // installs a client with the matching override; the two behave the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            myWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Scrolls back to the top 100 ms after each page finishes, so a followed link
                    // opens at its beginning.
                    Handler(Looper.getMainLooper()).postDelayed({
                        myWebView.scrollTo(0, 0)
                    }, 100)
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    // A mailto link goes to an email chooser with a subject naming the app, and
                    // any other link loads inside this same WebView; returning true stops the
                    // WebView from handling the URL itself.
                    if (url.startsWith("mailto:")) {
                        val mEmail = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", url.replace("mailto:", ""), null))
                        mEmail.putExtra(Intent.EXTRA_SUBJECT, "Privacy Policy from ${getString(R.string.app_name)}")
                        startActivity(Intent.createChooser(mEmail, "Send email..."))
                    } else {
                        view.loadUrl(url)
                    }
                    return true
                }
            }
        } else {
            myWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        myWebView.scrollTo(0, 0)
                    }, 100)
                }

                override fun shouldOverrideUrlLoading(view: WebView, req: String): Boolean {
                    if (req.startsWith("mailto:")) {
                        val mEmail = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", req.replace("mailto:", ""), null))
                        mEmail.putExtra(Intent.EXTRA_SUBJECT, "Privacy Policy from ${getString(R.string.app_name)}")
                        startActivity(Intent.createChooser(mEmail, "Send email..."))
                    } else {
                        view.loadUrl(req)
                    }
                    return true
                }
            }
        }
        //Force Dark
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
            // FORCE_DARK_AUTO lets the WebView darken the page to follow its parent view's theme,
            // and the feature check skips the call on WebView versions that lack it.
            WebSettingsCompat.setForceDark(myWebView.settings, WebSettingsCompat.FORCE_DARK_AUTO)

        dialog.setView(myWebView)
        dialog.setPositiveButton(android.R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
        // The button that reopens the consent form appears only when personalizedAds is true,
        // meaning the location is in the EEA or unknown.
        if (personalizedAds) dialog.setNegativeButton(R.string.PersonalizedAdConsent) { _, _ ->
            showConsentForm()
        }
        //Only show while the activity is alive
        if (!isFinishing || !isDestroyed)
            dialog.show()
    }
    //</editor-fold>

    //<editor-fold desc="Rate Dialog">
    private fun showRateDialog() {
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate_us)
        val addQuestionButton = dialog.findViewById<Button>(R.id.AddQuestionButton)
        addQuestionButton.setOnClickListener {
            try {
                // Opens an email chooser addressed to the app's contact string; any failure is
                // swallowed and the dialog still closes.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.Email), null))
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.TemaEmail))
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.TeloEmail))
                startActivity(Intent.createChooser(intent, getString(R.string.ChooserTitleEmail)))
            } catch (ignored: Exception) {
            }
            dialog.dismiss()
        }
        val rateButton = dialog.findViewById<Button>(R.id.rateButton)
        rateButton.setOnClickListener {
            try {
                val oceniIntent = Intent(Intent.ACTION_VIEW)
                // Tries the store app first by pinning the intent to its package; if that throws,
                // a toast is shown and the same listing opens through the web URL with no package
                // set. The thanks toast appears in both cases.
                oceniIntent.data = Uri.parse(getStoreUrl() + this.packageName)
                oceniIntent.setPackage(getStorePackage())
                startActivity(oceniIntent)
            } catch (e: Exception) {
                Toast.makeText(this, getStoreNotFoundMessage(), Toast.LENGTH_SHORT).show()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrlWithId() + this.packageName)))
            }
            Toast.makeText(this, R.string.ThanksForRate, Toast.LENGTH_LONG).show()
            dialog.dismiss()
        }
        val shareButton = dialog.findViewById<Button>(R.id.shareButton)
        shareButton.setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.resources.getString(R.string.app_name))
                val recomand = getString(R.string.Recomand)
                // The recommendation text, store URL and package name are joined with no separator
                // added between them.
                shareIntent.putExtra(Intent.EXTRA_TEXT, recomand + getStoreUrlWithId() + this.packageName + "\n\n")
                this.startActivity(Intent.createChooser(shareIntent, "choose one"))
                Toast.makeText(this, R.string.ThanksForSharing, Toast.LENGTH_LONG).show()
            } catch (ignore: Exception) {
            }
            dialog.dismiss()
        }
        val dismissButton = dialog.findViewById<Button>(R.id.dismissButton)
        dismissButton.setOnClickListener { dialog.dismiss() }
        val privacyTV = dialog.findViewById<TextView>(R.id.rateUsPrivacyTV) //Add privacy policy link
        // Opens the privacy WebView dialog on top of this one, which stays open underneath.
        privacyTV.setOnClickListener { showPrivacyPolicy() }

        //Only show while the activity is alive
        if (!isFinishing || !isDestroyed)
            dialog.show()
    }
    //</editor-fold>

    //<editor-fold desc="Language">
    private fun setLanguage(jezik: String) {
        // The code becomes a language-only locale with no country, for example "sr".
        val locale = Locale(jezik)
        // Setting the JVM default as well as the resource configuration makes locale-dependent
        // formatting match the strings.
        Locale.setDefault(locale)
        val dm = resources.displayMetrics
        val conf = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale)
        } else {
            @Suppress("DEPRECATION")
            conf.locale = locale
        }
        // This updates the resources in place, but views that are already inflated keep their
        // text, which is why the language dialog recreates the activity afterwards.
        resources.updateConfiguration(conf, dm)
        editor.putString("jezik", jezik).apply()
    }
    //</editor-fold>

    //<editor-fold desc="Sound Button Click">
    private fun toggleSound() {
        if (soundOn) {
            soundOn = false
            editor.putBoolean("Sound", false)
            binding.soundButton.setImageResource(R.drawable.volume_off)
            Toast.makeText(applicationContext, getString(R.string.SoundOFF), Toast.LENGTH_SHORT).show()
        } else {
            soundOn = true
            editor.putBoolean("Sound", true)
            binding.soundButton.setImageResource(R.drawable.volume_on)
            // Any earlier player is released before a new one is created, and the new one releases
            // itself when the beep finishes, so no finished player keeps its resources.
            if (mediaPlayer != null) {
                mediaPlayer?.release()
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.beep)
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener { mp -> mp.release() }
            Toast.makeText(applicationContext, getString(R.string.SoundON), Toast.LENGTH_SHORT).show()
        }
        // A single apply commits whichever value the branch put.
        editor.apply()
    }
    //</editor-fold>

    //<editor-fold desc="Vibrate Button Click">
    private fun toggleVibration() {
        // The default of true matches onCreate, so an unset preference counts as on and the first
        // tap turns vibration off.
        if(preferences.getBoolean("Vibracija", true)) {
            editor.putBoolean("Vibracija", false)
            binding.vibrateButton.setImageResource(R.drawable.vibrate_off)
            Toast.makeText(baseContext, R.string.VibracijaOFF, Toast.LENGTH_SHORT).show()
        } else {
            editor.putBoolean("Vibracija", true)
            binding.vibrateButton.setImageResource(R.drawable.vibrate_on)
            // A short vibration plays only when vibration is being turned on, as feedback for the
            // new state.
            val mZvukic = longArrayOf(0, 101L)
            vibrate(mZvukic)
            Toast.makeText(baseContext, R.string.VibracijaON, Toast.LENGTH_SHORT).show()
        }
        editor.apply()
    }
    //</editor-fold>

    private fun openNivoiScreen() {
        val intent = Intent(this, NivoiActivity::class.java)
        startActivity(intent)
        // Sets the enter and exit animations for this transition; it has to follow startActivity
        // directly to apply to it.
        overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
    }

    /**
     * Asks the consent library for the current status under the app's publisher id; the answer
     * arrives in a callback, which then loads a banner or shows the form.
     */
    override fun onStateRefreshed() {
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIDs = arrayOf(getString(R.string.publisher_id))
        consentInformation.requestConsentInfoUpdate(publisherIDs, object : ConsentInfoUpdateListener() {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // Whether the location is in the EEA or unknown decides the path: there the stored
                // status is applied, or the form is shown if the status is UNKNOWN; elsewhere
                // non-personalized ads load without asking.
                personalizedAds = ConsentInformation.getInstance(applicationContext).isRequestLocationInEeaOrUnknown
                if (personalizedAds) {
                    when(consentStatus){
                        ConsentStatus.PERSONALIZED -> applyAdConsent(true)
                        ConsentStatus.NON_PERSONALIZED -> applyAdConsent(false)
                        ConsentStatus.UNKNOWN -> showConsentForm()
                    }
                }
                //Non EEA (Non-European Economic Area) countries
                else applyAdConsent(false)
            }

            // On failure nothing is loaded, so no banner appears and the container keeps the
            // height set in onCreate.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                //Cannot determine whether consent is needed
            }
        })
    }

    override fun onClick(view: View) {
        // Views are matched by identity against the binding's views, so a tap on any view not
        // listed here is ignored.
        when(view){
            binding.signInButton -> {
                // While signedInLabel is visible this button does nothing, and signing out then
                // goes through signOutButton.
                if (binding.signedInLabel.visibility == View.VISIBLE) {
                    return
                }
                // Otherwise the same button signs out when signed in and starts sign-in when not.
                if (isSignedIn()) {
                    signOut()
                } else {
                    startSignIn()
                }
            }
            binding.leaderboardsButton -> {
                // Leaderboards and achievements open only when signed in; otherwise the tap starts
                // sign-in instead, and the user must tap again afterwards.
                if (isSignedIn()) {
                    showLeaderboards()
                } else {
                    startSignIn()
                }
            }
            binding.achievementsButton -> {
                if (isSignedIn()) {
                    showAchievements()
                } else {
                    startSignIn()
                }
            }
            binding.startButton -> openNivoiScreen()
            binding.rateButton -> showRateDialog()
            binding.aboutButton -> showAboutDialog()
            binding.languageButton -> showLanguageDialog()
            binding.vibrateButton -> toggleVibration()
            binding.soundButton -> toggleSound()
        }
    }

    @SuppressLint("CommitPrefEdits", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to the device's language code when no choice is saved, for example "en" on an
        // English device.
        language = preferences.getString("jezik", Locale.getDefault().language).toString()
        // This must run before the layout is inflated so the views get their strings in this
        // locale.
        setLanguage(language)

        binding = ActivityUvodBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //Banner put relevant height on begin
        val height = preferences.getInt("visinaBannera", 50)
        binding.bannerContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        if (preferences.getBoolean("Vibracija", true)) {
            binding.vibrateButton.setImageResource(R.drawable.vibrate_on)
        } else {
            binding.vibrateButton.setImageResource(R.drawable.vibrate_off)
        }

        // Defaults to true, so sound stays on until the user turns it off.
        soundOn = preferences.getBoolean("Sound", true)
        if (soundOn) {
            binding.soundButton.setImageResource(R.drawable.volume_on)
        } else {
            binding.soundButton.setImageResource(R.drawable.volume_off)
        }

        if (language == "hr"){
            binding.languageButton.visibility = View.GONE
        }

        // Counts creations of this activity, including recreates after a language change. Sign-in
        // starts automatically only on the third: a stored 2 becomes 3 and triggers it, and after
        // that the count passes 3, so it never fires again.
        var ukljucioPuta = preferences.getInt("UkljucioPuta", 0)
        editor.putInt("UkljucioPuta", ++ukljucioPuta).apply()
        if (ukljucioPuta == 3){
            startSignIn()
        }

        //Refresh state
        refreshState()

        val animPulse: Animation = AnimationUtils.loadAnimation(this, R.anim.pulse_sporo)

        //Add listeners
        binding.startButton.setOnTouchListener(this)
        // The scale effect is not attached to the vibrate, sound or sign-out buttons.
        binding.rateButton.setOnTouchListener(this)
        binding.aboutButton.setOnTouchListener(this)
        binding.languageButton.setOnTouchListener(this)
        binding.signInButton.setOnTouchListener(this)
        binding.leaderboardsButton.setOnTouchListener(this)
        binding.achievementsButton.setOnTouchListener(this)

        //Start animation effects for start button
        binding.startButton.startAnimation(animPulse)

        //Add listeners
        binding.startButton.setOnClickListener(this)
        binding.rateButton.setOnClickListener(this)
        binding.aboutButton.setOnClickListener(this)
        binding.languageButton.setOnClickListener(this)
        binding.vibrateButton.setOnClickListener(this)
        binding.soundButton.setOnClickListener(this)
        binding.signInButton.setOnClickListener(this)
        // The sign-out button bypasses onClick and signs out directly.
        binding.signOutButton.setOnClickListener { signOut() }
        binding.leaderboardsButton.setOnClickListener(this)
        binding.achievementsButton.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // signIn runs each time the activity comes back to the foreground, not only on the first
        // start.
        signIn()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action){
            MotionEvent.ACTION_DOWN -> {
                // Shrinks the view to 80% over 250 ms while it is pressed.
                v.animate().scaleX(0.8f).setDuration(250).start()
                v.animate().scaleY(0.8f).setDuration(250).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cancelling first stops a shrink that is still running, so the restore starts
                // from the current scale.
                v.animate().cancel()
                v.animate().scaleX(1.0f).setDuration(250).start()
                v.animate().scaleY(1.0f).setDuration(250).start()
            }
        }
        // Returning false leaves the event unconsumed, so the view still performs its click and
        // onClick runs.
        return false
    }
}
