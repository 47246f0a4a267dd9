// Stand-in for Google Play services' sign-in client. The sign-in screen is Google's; here its
// intent goes to the Play services package, and its result comes back to onActivityResult.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val context: Context) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE)

    /** Succeeds only with an account that is still signed in on the device. */
    fun silentSignIn(): Task<GoogleSignInAccount> =
        GoogleSignIn.getLastSignedInAccount(context)?.let { Tasks.forResult(it) }
            ?: Tasks.forException(ApiException(4, "Sign-in required"))

    /** Signs out: the device forgets the account. */
    fun signOut(): Task<Void> {
        GoogleSignIn.forget(context)
        return Tasks.forResult(null)
    }
}
