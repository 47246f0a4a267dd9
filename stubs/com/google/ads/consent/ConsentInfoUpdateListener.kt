// Stand-in for the Google ads consent SDK's listener of consent updates.
package com.google.ads.consent

abstract class ConsentInfoUpdateListener {
    abstract fun onConsentInfoUpdated(consentStatus: ConsentStatus)

    abstract fun onFailedToUpdateConsentInfo(errorDescription: String)
}
