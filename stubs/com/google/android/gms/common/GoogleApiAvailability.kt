// Stand-in for Google Play services' availability check (GoogleApiAvailability). Play services
// count as available when their package is installed on the device.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

class GoogleApiAvailability private constructor() {
    /** 0 when Play services are installed, else 1 (service missing). */
    fun isGooglePlayServicesAvailable(context: Context): Int =
        try {
            context.packageManager.getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0)
            0
        } catch (e: PackageManager.NameNotFoundException) {
            SERVICE_MISSING
        }

    /** A missing service can be installed from the store. */
    fun isUserResolvableError(status: Int): Boolean = status == SERVICE_MISSING

    fun getErrorDialog(activity: Activity, status: Int, requestCode: Int): Dialog? =
        AlertDialog.Builder(activity)
            .setMessage("This app needs Google Play services, which are missing on this device.")
            .setPositiveButton("Install") { _, _ ->
                val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$GOOGLE_PLAY_SERVICES_PACKAGE"))
                activity.startActivityForResult(store, requestCode)
            }
            .create()

    companion object {
        const val GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms"
        private const val SERVICE_MISSING = 1
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
