// Stand-in for Play Games' leaderboards client. A leaderboard keeps each player's best score, and
// its screen's intent carries the leaderboard's id and that score.
package com.google.android.gms.games

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LeaderboardsClient internal constructor(context: Context) {
    private val store = context.getSharedPreferences(Games.STORE, Context.MODE_PRIVATE)

    fun submitScore(id: String, score: Long) {
        if (score > store.getLong("score:$id", 0)) store.edit().putLong("score:$id", score).apply()
    }

    fun getLeaderboardIntent(id: String): Task<Intent> = Tasks.forResult(
        Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
            .putExtra("leaderboardId", id)
            .putExtra("score", store.getLong("score:$id", 0))
    )
}
