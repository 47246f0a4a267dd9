// Stand-in for AdMob's InterstitialAd. No ad network is reached: an ad loads at once for its unit
// id, and showing it opens a plain full-screen placeholder that reports shown, then dismissed
// when it is closed.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd private constructor(private val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        val text = TextView(activity)
        text.text = "Ad $adUnitId"
        text.gravity = Gravity.CENTER
        text.setBackgroundColor(Color.LTGRAY)
        text.setTextColor(Color.BLACK)
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(text)
        text.setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
        dialog.show()
        fullScreenContentCallback?.onAdShowedFullScreenContent()
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            loadCallback.onAdLoaded(InterstitialAd(adUnitId))
    }
}
