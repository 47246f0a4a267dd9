// Stand-in for the Google ads consent SDK's ConsentInformation. No consent server is reached: the
// status is kept on the device, and the location is told from the mobile network's country,
// counting as unknown when there is none.
package com.google.ads.consent

import android.content.Context
import android.telephony.TelephonyManager

class ConsentInformation private constructor(private val context: Context) {
    private val store = context.getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE)

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name)!!)
        set(value) = store.edit().putString("status", value.name).apply()

    val isRequestLocationInEeaOrUnknown: Boolean
        get() {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val country = telephony?.networkCountryIso.orEmpty().uppercase()
            return country.isEmpty() || country in EEA
        }

    /** Answers with the stored status. */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) =
        listener.onConsentInfoUpdated(consentStatus)

    companion object {
        private val EEA = setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE",
            "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE"
        )

        @JvmStatic
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}
