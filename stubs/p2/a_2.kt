// Stand-in for Play Games' achievements client. Unlocked, revealed and incremented achievements
// are kept, and the achievements screen's intent carries them.
package p2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import m3.h_2

class a_2 internal constructor(context: Context) {
    private val store = context.getSharedPreferences(d_2.STORE, Context.MODE_PRIVATE)

    private fun add(set: String, id: String) =
        store.edit().putStringSet(set, store.getStringSet(set, emptySet())!! + id).apply()

    /** Unlocks. */
    fun g(id: String) = add(UNLOCKED, id)

    /** Reveals. */
    fun d(id: String) = add(REVEALED, id)

    /** Increments by steps. */
    fun f(id: String, steps: Int) = store.edit().putInt("steps:$id", store.getInt("steps:$id", 0) + steps).apply()

    /** The achievements screen's intent. */
    fun c(): h_2<Intent> {
        val steps = Bundle()
        store.all.keys.filter { it.startsWith("steps:") }.forEach { steps.putInt(it.removePrefix("steps:"), store.getInt(it, 0)) }
        return h_2.success(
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
