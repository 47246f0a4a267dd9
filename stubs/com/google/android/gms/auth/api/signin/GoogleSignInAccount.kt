// Stand-in for Google Play services' signed-in account: only the account's e-mail.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val email: String)
