// Stand-in for AdMob's FullScreenContentCallback: the ad was shown, then dismissed.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdShowedFullScreenContent() {}
}
