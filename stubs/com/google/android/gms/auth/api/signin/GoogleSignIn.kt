// Stand-in for Google Play services sign-in (GoogleSignIn). No Google account service runs here:
// the account that the sign-in screen sends back is kept in the app's preferences, as the service
// keeps it on the device across launches, until GoogleSignInClient.C() signs out.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import c2.b_2
import m3.h_2

object GoogleSignIn {
    /** The sign-in screen's result carries the signed-in account's e-mail under this extra. */
    const val EXTRA_ACCOUNT = "googleSignInAccount"
    private const val STORE = "com.google.android.gms.signin"
    private const val KEY = "account"

    private lateinit var appContext: Context

    private fun store(context: Context) = context.getSharedPreferences(STORE, Context.MODE_PRIVATE)

    internal fun forget(context: Context) = store(context).edit().remove(KEY).apply()

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient {
        appContext = activity.applicationContext
        return GoogleSignInClient(appContext)
    }

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
        store(context).getString(KEY, null)?.let { GoogleSignInAccount(it) }

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): h_2<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_ACCOUNT)
            ?: return h_2.failure(b_2(12501, "Sign-in was cancelled"))
        store(appContext).edit().putString(KEY, email).apply()
        return h_2.success(GoogleSignInAccount(email))
    }
}
