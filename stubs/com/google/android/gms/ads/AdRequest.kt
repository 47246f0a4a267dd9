// Stand-in for AdMob's AdRequest: the extras that each adapter gets, built by AdRequest.Builder.
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {

    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = extras[adapterClass]

    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, bundle: Bundle) = apply { extras[adapterClass] = bundle }

        fun build() = AdRequest(HashMap(extras))
    }
}
