// Stand-in for Play Games' games client: it only keeps the view that pop-ups would show over.
package com.google.android.gms.games

import android.view.View

class GamesClient internal constructor() {
    private var viewForPopups: View? = null

    fun setViewForPopups(view: View) {
        viewForPopups = view
    }
}
