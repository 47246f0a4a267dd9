// Stand-in for AdMob's InterstitialAd. No ad network is reached: an ad loads at once for its unit
// id, and showing it opens a plain full-screen placeholder that reports shown, then dismissed
// when it is closed.
package m1

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import d1.f_2
import d1.l_2

class a_2 private constructor(private val adUnitId: String) {
    private var callback: l_2? = null

    /** Sets the full-screen callback. */
    fun b(callback: l_2) {
        this.callback = callback
    }

    /** Shows the ad. */
    fun d(activity: Activity) {
        val text = TextView(activity)
        text.text = "Ad $adUnitId"
        text.gravity = Gravity.CENTER
        text.setBackgroundColor(Color.LTGRAY)
        text.setTextColor(Color.BLACK)
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(text)
        text.setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { callback?.b() }
        dialog.show()
        callback?.e()
    }

    companion object {
        /** Loads an ad. */
        @JvmStatic
        fun a(context: Context, adUnitId: String, request: f_2, loadCallback: b_2) =
            loadCallback.b(a_2(adUnitId))
    }
}
