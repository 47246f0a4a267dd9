// Stand-in for Play Games (the Games entry point). No Play Games service runs here: the clients
// keep what a game sends in the app's preferences, and their screens' intents carry it back.
package p2

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object d_2 {
    internal const val STORE = "com.google.android.gms.games"

    /** The achievements client. */
    @JvmStatic
    fun a(activity: Activity, account: GoogleSignInAccount) = a_2(activity.applicationContext)

    /** The games client, which shows its pop-ups over a given view. */
    @JvmStatic
    fun b(activity: Activity, account: GoogleSignInAccount) = GamesClient()

    /** The leaderboards client. */
    @JvmStatic
    fun c(activity: Activity, account: GoogleSignInAccount) = i_2(activity.applicationContext)
}
