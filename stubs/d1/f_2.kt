// Stand-in for AdMob's AdRequest: the extras that each adapter gets, built by f_2.a_2.
package d1

import android.os.Bundle

class f_2 private constructor(val extras: Map<Class<*>, Bundle>) {

    class a_2 {
        private val extras = HashMap<Class<*>, Bundle>()

        /** Adds an adapter's extras. */
        fun b(adapterClass: Class<*>, bundle: Bundle) = apply { extras[adapterClass] = bundle }

        fun c() = f_2(HashMap(extras))
    }
}
