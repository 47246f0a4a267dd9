// Stand-in for AdMob's AdSize, in dp. The adaptive banner's height follows a plain rule of this
// stand-in: a sixth of the width, between 50 and 90 dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {

    fun getHeightInPixels(context: Context): Int =
        (height * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        @JvmStatic
        fun getPortraitAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width / 6).coerceIn(50, 90))
    }
}
