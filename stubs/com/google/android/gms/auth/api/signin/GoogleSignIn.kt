// Stand-in for Google Play services sign-in (GoogleSignIn). No Google account service runs here:
// the account that the sign-in screen sends back is kept in the app's preferences, as the service
// keeps it on the device across launches, until GoogleSignInClient.signOut() forgets it.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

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
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_ACCOUNT)
            ?: return Tasks.forException(ApiException(12501, "Sign-in was cancelled"))
        store(appContext).edit().putString(KEY, email).apply()
        return Tasks.forResult(GoogleSignInAccount(email))
    }
}
