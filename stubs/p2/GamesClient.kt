// Stand-in for Play Games' games client: it only keeps the view that pop-ups would show over.
package p2

import android.view.View

class GamesClient internal constructor() {
    private var viewForPopups: View? = null

    fun i(view: View) {
        viewForPopups = view
    }
}
