// Stand-in for Google Play services' sign-in client. The sign-in screen is Google's; here its
// intent goes to the Play services package, and its result comes back to onActivityResult.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import b2.e_2
import c2.b_2
import m3.h_2

class GoogleSignInClient internal constructor(private val context: Context) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(e_2.PACKAGE)

    /** Succeeds only with an account that is still signed in on the device. */
    fun silentSignIn(): h_2<GoogleSignInAccount> =
        GoogleSignIn.getLastSignedInAccount(context)?.let { h_2.success(it) }
            ?: h_2.failure(b_2(4, "Sign-in required"))

    /** Signs out: the device forgets the account. */
    fun C(): h_2<Void> {
        GoogleSignIn.forget(context)
        return h_2.success(null)
    }
}
