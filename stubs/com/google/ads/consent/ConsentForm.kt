// Stand-in for the Google ads consent SDK's consent form: a plain dialog that offers the options
// that the builder enabled and reports the choice, or UNKNOWN when it is closed without one.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import java.net.URL

class ConsentForm private constructor(private val builder: Builder) {
    private var dialog: AlertDialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * Reports loaded at once, unlike the SDK, which first fetches the form over the network; here
     * show() also works without a prior load().
     */
    fun load() {
        builder.listener?.onConsentFormLoaded()
    }

    fun show() {
        val listener = builder.listener
        val form = AlertDialog.Builder(builder.context)
            .setMessage("May ads be chosen for you? Privacy policy: ${builder.privacyUrl}")
            .setOnCancelListener { listener?.onConsentFormClosed(ConsentStatus.UNKNOWN, false) }
        if (builder.personalized) form.setPositiveButton("Personalized ads") { _, _ ->
            listener?.onConsentFormClosed(ConsentStatus.PERSONALIZED, false)
        }
        if (builder.nonPersonalized) form.setNegativeButton("Non-personalized ads") { _, _ ->
            listener?.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false)
        }
        dialog = form.show()
    }

    class Builder(internal val context: Context, internal val privacyUrl: URL) {
        internal var listener: ConsentFormListener? = null
        internal var personalized = false
        internal var nonPersonalized = false

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun withPersonalizedAdsOption() = apply { personalized = true }

        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }

        fun build() = ConsentForm(this)
    }
}
