/*
 * Holds the level grid's views, each looked up once from the inflated activity_nivoi layout when
 * inflate builds the binding; the caller then shows root and works with the fields.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.talrevo.quiz.R

/**
 * The level grid's views (activity_nivoi). Level n is the view nivo<n>IV, tagged "n", which
 * NivoiActivity.wrongTap also finds by that name.
 */
class NivoiBinding private constructor(val root: View) {
    val sparkLayer: FrameLayout = root.findViewById(R.id.sparkLayer)
    val randomSpark: ImageView = root.findViewById(R.id.randomSpark)
    val touchArea: View = root.findViewById(R.id.touchArea)
    val backButton: Button = root.findViewById(R.id.backButton)
    /**
     * level1 to level9 map in order to the ids nivo1IV to nivo9IV, so levelN is the view for level
     * N.
     */
    val level1: ImageView = root.findViewById(R.id.nivo1IV)
    val level2: ImageView = root.findViewById(R.id.nivo2IV)
    val level3: ImageView = root.findViewById(R.id.nivo3IV)
    val level4: ImageView = root.findViewById(R.id.nivo4IV)
    val level5: ImageView = root.findViewById(R.id.nivo5IV)
    val level6: ImageView = root.findViewById(R.id.nivo6IV)
    val level7: ImageView = root.findViewById(R.id.nivo7IV)
    val level8: ImageView = root.findViewById(R.id.nivo8IV)
    val level9: ImageView = root.findViewById(R.id.nivo9IV)

    companion object {
        // Inflates with no parent and attachToRoot false, so root gets no parent layout params
        // until the caller attaches it, for example through setContentView.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): NivoiBinding =
            NivoiBinding(inflater.inflate(R.layout.activity_nivoi, null, false))
    }
}
