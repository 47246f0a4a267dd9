// Stand-in for AdMob's InterstitialAdLoadCallback: the load failed, or the ad loaded.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdFailedToLoad(adError: LoadAdError) {}

    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
}
