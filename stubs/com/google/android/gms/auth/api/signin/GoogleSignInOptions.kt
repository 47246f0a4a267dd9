// Stand-in for Google Play services' sign-in options: the Games sign-in is the only one asked for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions()
    }
}
