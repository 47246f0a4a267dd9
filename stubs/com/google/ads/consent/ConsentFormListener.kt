// Stand-in for the Google ads consent SDK's listener of the consent form.
package com.google.ads.consent

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}

    open fun onConsentFormError(errorDescription: String?) {}

    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}
}
