// Stand-in for the Google ads consent SDK's consent status.
package com.google.ads.consent

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
