// Stand-in for Play Games (the Games entry point). No Play Games service runs here: the clients
// keep what a game sends in the app's preferences, and their screens' intents carry it back.
package com.google.android.gms.games

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object Games {
    internal const val STORE = "com.google.android.gms.games"

    @JvmStatic
    fun getAchievementsClient(activity: Activity, account: GoogleSignInAccount) = AchievementsClient(activity.applicationContext)

    /** The games client, which shows its pop-ups over a given view. */
    @JvmStatic
    fun getGamesClient(activity: Activity, account: GoogleSignInAccount) = GamesClient()

    @JvmStatic
    fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount) = LeaderboardsClient(activity.applicationContext)
}
