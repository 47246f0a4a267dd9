// Stand-in for Play Games' leaderboards client. A leaderboard keeps each player's best score, and
// its screen's intent carries the leaderboard's id and that score.
package p2

import android.content.Context
import android.content.Intent
import m3.h_2

class i_2 internal constructor(context: Context) {
    private val store = context.getSharedPreferences(d_2.STORE, Context.MODE_PRIVATE)

    /** Submits a score. */
    fun b(id: String, score: Long) {
        if (score > store.getLong("score:$id", 0)) store.edit().putLong("score:$id", score).apply()
    }

    /** The leaderboard screen's intent. */
    fun h(id: String): h_2<Intent> = h_2.success(
        Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
            .putExtra("leaderboardId", id)
            .putExtra("score", store.getLong("score:$id", 0))
    )
}
