/*
 * Shows a grid of nine level buttons, opening PitanjaActivity for any level up to the stored
 * progress and playing a spark, neon blink, sound and vibration for locked ones. onResume reads
 * the progress into currentLevel, which the click handlers compare against each button's numeric
 * tag. One onTouch method serves the level buttons, the back button and touchArea: it shrinks
 * pressed buttons and may throw a spark at touch points. Between onStart and onStop a
 * self-rescheduling runnable on handler flashes randomSpark at random places. wrongTap finds the
 * matching neon ImageView by resource name, and NeonOffListener switches it off when its blink
 * ends.
 */
package com.talrevo.quiz

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.games.BaseGamesActivity
import app.binding.NivoiBinding
import java.util.Random

class NivoiActivity : BaseGamesActivity(), View.OnTouchListener {
    /**
     * Set in onCreate before any other callback reads it; onResume and onTouch rely on the
     * lifecycle having run onCreate first.
     */
    private lateinit var binding: NivoiBinding
    /**
     * Highest level the player may open; stays 1 until onResume loads the stored value.
     */
    private var currentLevel = 1
    /**
     * Main-thread handler that drives the random spark loop; onStop clears everything posted to
     * it.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Single reused spark view for touch and wrong-tap sparks, so each new spark moves it and
     * restarts its fade, and it appears in one place at a time.
     */
    private lateinit var varnica: ImageView


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NivoiBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        // Created in code and added to sparkLayer, then hidden with alpha 0 until showSparkAt
        // animates it.
        varnica = ImageView(this)
        varnica.setImageResource(R.drawable.spark)
        binding.sparkLayer.addView(varnica)
        varnica.alpha = 0f
        // These touch listeners only animate scale; because onTouch returns false, the click
        // listeners below still receive the tap.
        binding.level1.setOnTouchListener(this)
        binding.level2.setOnTouchListener(this)
        binding.level3.setOnTouchListener(this)
        binding.level4.setOnTouchListener(this)
        binding.level5.setOnTouchListener(this)
        binding.level6.setOnTouchListener(this)
        binding.level7.setOnTouchListener(this)
        binding.level8.setOnTouchListener(this)
        binding.level9.setOnTouchListener(this)
        // Each level's tag must parse as an integer or toInt throws; with currentLevel 2, tag 2
        // opens PitanjaActivity and tag 3 goes to wrongTap. The same logic repeats for level2 to
        // level9.
        binding.level1.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                // The level is set on PitanjaActivity before it starts rather than carried in the
                // Intent.
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level2.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level3.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level4.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level5.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level6.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level7.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level8.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        binding.level9.setOnClickListener { v ->
            val level = v.tag.toString().toInt()
            if (level <= currentLevel) {
                PitanjaActivity.setLevel(level)
                val i = Intent(this@NivoiActivity, PitanjaActivity::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
            } else {
                wrongTap(v)
            }
        }
        // touchArea gets only a touch listener, so every touch event on it, not just presses, has
        // a chance of producing a spark.
        binding.touchArea.setOnTouchListener(this)
        binding.backButton.setOnTouchListener(this)
        binding.backButton.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.dolazisleva, R.anim.izlazinadesno)
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume so progress earned in PitanjaActivity shows on return; a missing
        // key counts as level 1.
        currentLevel = preferences.getInt("level", 1)
        // Each check lights one button: currentLevel 4 switches level2 to level4 to their neon
        // images. level1 is never changed here.
        if (currentLevel > 1) {
            binding.level2.setImageResource(R.drawable.neon2)
        }
        if (currentLevel > 2) {
            binding.level3.setImageResource(R.drawable.neon3)
        }
        if (currentLevel > 3) {
            binding.level4.setImageResource(R.drawable.neon4)
        }
        if (currentLevel > 4) {
            binding.level5.setImageResource(R.drawable.neon5)
        }
        if (currentLevel > 5) {
            binding.level6.setImageResource(R.drawable.neon6)
        }
        if (currentLevel > 6) {
            binding.level7.setImageResource(R.drawable.neon7)
        }
        if (currentLevel > 7) {
            binding.level8.setImageResource(R.drawable.neon8)
        }
        if (currentLevel > 8) {
            binding.level9.setImageResource(R.drawable.neon9)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reposts itself 0 to 14999 ms after each run, so sparks keep appearing at random
        // intervals until onStop.
        val r: Runnable = object : Runnable {
            override fun run() {
                showRandomSpark()
                handler.postDelayed(this, Random().nextInt(15000).toLong())
            }
        }
        // The first spark comes 0 to 6999 ms after start; a new runnable is posted on every
        // onStart.
        handler.postDelayed(r, Random().nextInt(7000).toLong())
    }

    override fun onStop() {
        super.onStop()
        // A null token removes every pending callback, ending the loop; without it sparks would
        // continue while hidden and each restart would add another loop.
        handler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v) {
            binding.touchArea -> {
                // event.x and event.y are relative to touchArea.
                val coordinates = intArrayOf( event.x.toInt(), event.y.toInt())
                // Half of the events on touchArea produce a spark centred on the touch.
                if (Random().nextInt(2) == 0) {showSparkAt(coordinates, true)}
            }
            else -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.animate().scaleX(0.8f).setDuration(250).start()
                        v.animate().scaleY(0.8f).setDuration(250).start()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Stops any unfinished shrink so the restore to full size is not
                        // overridden.
                        v.animate().cancel()
                        v.animate().scaleX(1.0f).setDuration(250).start()
                        v.animate().scaleY(1.0f).setDuration(250).start()
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, which lets the level and back button click
        // listeners fire.
        return false
    }

    fun showRandomSpark() {
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        // Left margin is 0 to screenWidth/2 − 1 and top 0 to two thirds of screenHeight minus 1;
        // with screenHeight 1920, 1920/3*2 = 1280. nextInt needs a positive bound, so screenWidth
        // must be at least 2 and screenHeight at least 3.
        layoutParams.setMargins(
            Random().nextInt(
            screenWidth / 2), Random().nextInt(
                screenHeight / 3 * 2), 10, 250)
        binding.randomSpark.rotation = Random().nextInt(259).toFloat()
        // Random mirroring on each axis varies the spark's look between flashes.
        binding.randomSpark.scaleX = if (Random().nextInt(2) == 0) -1f else 1f
        binding.randomSpark.scaleY = if (Random().nextInt(2) == 0) -1f else 1f
        binding.randomSpark.layoutParams = layoutParams
        binding.randomSpark.adjustViewBounds = true
        // Width is bounded by a random maxWidth below screenWidth and a minimumWidth of a quarter
        // screenWidth; adjustViewBounds keeps the image's aspect ratio.
        binding.randomSpark.maxWidth = Random().nextInt(screenWidth)
        binding.randomSpark.minimumWidth = screenWidth / 4
        val a1 = ObjectAnimator.ofFloat(binding.randomSpark, "alpha", 1.0f, 0.0f)
        a1.duration = 100
        // Fades from 1 to 0 in 100 ms and restarts 0 to 5 extra times, so a spark flickers for 100
        // to 600 ms.
        a1.repeatCount = Random().nextInt(6)
        a1.start()
        if (UvodActivity.soundOn) {
            // A new player is made per spark and releases itself on completion; the mediaPlayer
            // field keeps only the latest one.
            mediaPlayer = MediaPlayer.create(this, R.raw.bzzz)
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener { mediaPlayer -> mediaPlayer.release() }
        }
        vibrate(longArrayOf(0, 200))
    }

    private fun showSparkAt(coordinate: IntArray, isRandomPoint: Boolean) {
        val w = Random().nextInt(screenWidth / 2)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        if (isRandomPoint) {
            // Centres a box of width w on the point: a touch at (400, 600) with w 200 gives
            // margins 300 and 500.
            layoutParams.setMargins(coordinate[0] - w / 2, coordinate[1] - w / 2, 10, 250)
        } else {
            // Centres the spark in a cell of screenWidth/3 by screenHeight/4 starting at the
            // button's location; screenWidth 1080 and w 200 shift it right by (360 − 200)/2 = 80.
            layoutParams.setMargins(
                coordinate[0] + (screenWidth / 3 - w) / 2,
                coordinate[1] + (screenHeight / 4 - w) / 2,
                10,
                250
            )
        }
        varnica.rotation = Random().nextInt(259).toFloat()
        varnica.scaleX = if (Random().nextInt(2) == 0) -1f else 1f
        varnica.scaleY = if (Random().nextInt(2) == 0) -1f else 1f
        varnica.layoutParams = layoutParams
        varnica.adjustViewBounds = true
        varnica.maxWidth = w
        varnica.minimumWidth = screenWidth / 4
        val a1 = ObjectAnimator.ofFloat(varnica, "alpha", 1.0f, 0.0f)
        a1.duration = 150
        // A 150 ms fade repeated 0 to 4 extra times.
        a1.repeatCount = Random().nextInt(5)
        a1.start()
        if (UvodActivity.soundOn) {
            mediaPlayer = MediaPlayer.create(this, R.raw.bzzz)
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener { mediaPlayer -> mediaPlayer.release() }
        }
        vibrate(longArrayOf(0, 200))
    }

    /**
     * Turns a blinking neon image to its off drawable once the blink animator ends; the other
     * callbacks do nothing.
     */
    private class NeonOffListener(
        private val neonImage: ImageView,
        private val activity: NivoiActivity,
        private val touchedView: View
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            // The drawable name is built from the tapped view's tag, so tag 5 looks up neon5off.
            val neon_off_name = "neon" + touchedView.tag + "off"
            val resourceID = activity.resources.getIdentifier(
                neon_off_name,
                "drawable", activity.packageName)
            neonImage.setImageResource(resourceID)
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private fun wrongTap(v: View) {
        // Releases the previous player before a new shock sound starts.
        if (mediaPlayer != null) {
            mediaPlayer?.release()
        }
        val coordinate = IntArray(2)
        v.getLocationOnScreen(coordinate)
        // Requires the layout to hold an ImageView whose id is nivo plus the tag, such as nivo7IV,
        // since the lookup result is used as non-null.
        val neon_image_name = "nivo" + v.tag + "IV"
        val resId = resources.getIdentifier(neon_image_name, "id", packageName)
        val neonImage = findViewById<ImageView>(resId)
        // One wrong tap in three also throws a spark over the button.
        val spark = Random().nextInt(3)
        if (spark == 0) {
            showSparkAt(coordinate,false)
        }
        val neon_on_name = "neon" + v.tag
        val idNeon_on = resources.getIdentifier(neon_on_name, "drawable", packageName)
        neonImage.setImageResource(idNeon_on)
        // Fades in over 100 ms seven times in all (six repeats), about 700 ms, before
        // NeonOffListener sets the off image.
        val anim = ObjectAnimator.ofFloat(neonImage, "alpha", 0f, 1f)
        anim.duration = 100
        anim.repeatCount = 6
        anim.addListener(NeonOffListener(neonImage, this, v))
        anim.start()
        if (UvodActivity.soundOn) {
            mediaPlayer = MediaPlayer.create(this, R.raw.shock)
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener { mediaPlayer ->
                mediaPlayer.release()
            }
        }
        // Pattern of 0, alternating 50 ms values, then 500, passed to vibrate; it is longer than
        // the 0, 200 pattern the spark methods use.
        vibrate(longArrayOf(0, 50, 50, 50, 50, 50, 50, 50, 50, 500))
    }
}
