// Stand-in for Play Games' achievements client. Unlocked, revealed and incremented achievements
// are kept, and the achievements screen's intent carries them.
package com.google.android.gms.games

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AchievementsClient internal constructor(context: Context) {
    private val store = context.getSharedPreferences(Games.STORE, Context.MODE_PRIVATE)

    private fun add(set: String, id: String) =
        store.edit().putStringSet(set, store.getStringSet(set, emptySet())!! + id).apply()

    fun unlock(id: String) = add(UNLOCKED, id)

    fun reveal(id: String) = add(REVEALED, id)

    /**
     * Steps add up without limit and never unlock the achievement, unlike Play Games, which
     * unlocks it once the count reaches its total steps.
     */
    fun increment(id: String, steps: Int) = store.edit().putInt("steps:$id", store.getInt("steps:$id", 0) + steps).apply()

    val achievementsIntent: Task<Intent>
        get() {
            val steps = Bundle()
            store.all.keys.filter { it.startsWith("steps:") }.forEach { steps.putInt(it.removePrefix("steps:"), store.getInt(it, 0)) }
            return Tasks.forResult(
                Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putStringArrayListExtra(UNLOCKED, ArrayList(store.getStringSet(UNLOCKED, emptySet())!!))
                    .putStringArrayListExtra(REVEALED, ArrayList(store.getStringSet(REVEALED, emptySet())!!))
                    .putExtra("steps", steps)
            )
        }

    companion object {
        const val UNLOCKED = "unlocked"
        const val REVEALED = "revealed"
    }
}
