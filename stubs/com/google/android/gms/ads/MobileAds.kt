// Stand-in for the AdMob SDK's entry point. No ad network is reached here, so there is nothing to
// start.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}
