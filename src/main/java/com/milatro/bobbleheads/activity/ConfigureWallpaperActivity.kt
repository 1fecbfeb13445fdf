/*
 * Lets the user drag, pinch-scale and switch a bobblehead figure drawn over a background, then
 * saves the choice and opens the system live-wallpaper chooser. onCreate loads settings, screen
 * size and bitmaps and builds one FigureRenderer for the canvas; after that, figure changes push
 * new bitmaps into that same renderer instead of creating another. Figure position, scale,
 * selection and the dragging flag live in GameState, which onTouchEvent, ScaleListener, onClick
 * and onResume all read and write. onCreate must run first because every lateinit field is set
 * there. onResume attaches tilt and shake sensors to the renderer, and onPause stops them.
 */
package com.milatro.bobbleheads.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.SensorManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.TextViewCompat
import app.figure.FigureDetails
import app.render.FigureRenderer
import app.sensor.OrientationSensor
import app.sensor.ShakeDetector
import app.fragment.WallpaperSettingsFragment
import app.state.GameState
import app.state.Prefs
import app.wallpaper.WallpaperHelper
import com.milatro.bobbleheads.R
import com.milatro.bobbleheads.services.BobbleHeadWallpaperService
import com.milatro.bobbleheads.views.CanvasView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every lateinit view and bitmap below is assigned in onCreate, so calling any member that reads
 * one earlier throws.
 */
class ConfigureWallpaperActivity : AppCompatActivity() {

    lateinit var canvas: CanvasView
    lateinit var defaultWallpaper: Bitmap
    lateinit var figureHead: Bitmap
    lateinit var figureBody: Bitmap
    /**
     * Null when the selected figure has no body overlay or its drawable cannot be loaded.
     */
    var overlayBitmap: Bitmap? = null
    lateinit var leftButton: ImageButton
    lateinit var rightButton: ImageButton

    lateinit var appHeader: View
    lateinit var tips: View
    lateinit var tipsTextView: TextView
    lateinit var tipsButton: Button

    /**
     * Filled from WallpaperHelper.getScreenSize in onCreate and used as the limits for dragging
     * the figure.
     */
    var screenHeight = 0
    var screenWidth = 0

    lateinit var scaleGestureDetector: ScaleGestureDetector
    /**
     * The gap between the figure centre and the finger, taken on ACTION_DOWN and reset to zero on
     * ACTION_UP.
     */
    var dragOffsetX = 0f
    var dragOffsetY = 0f

    lateinit var activeModelRenderer: FigureRenderer

    /**
     * A new pair is built on each onResume and stopped in onPause.
     */
    var tiltSensorListener: OrientationSensor? = null
    var shakeSensorListener: ShakeDetector? = null

    /**
     * The coroutine that hides the tips after a delay. toggleTips cancels it when it hides the
     * tips.
     */
    var tipsJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.configure_wallpaper_activity)

        canvas = findViewById(R.id.canvas)
        leftButton = findViewById(R.id.leftButton)
        rightButton = findViewById(R.id.rightButton)
        appHeader = findViewById(R.id.app_header)
        tips = findViewById(R.id.tips)

        tipsButton = findViewById(R.id.btn_show_tips)
        tipsButton.text = "?"

        val settingButton = findViewById<ImageView>(R.id.btn_settings)
        tipsTextView = findViewById(R.id.tv_tips)

        // Compatible auto-size text.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tipsTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)

        // Load preferences and prepare screen size.
        WallpaperHelper.loadSettings(this)
        // The first value of the pair is stored as the height and the second as the width.
        val screenSize = WallpaperHelper.getScreenSize(this)
        screenHeight = screenSize.first
        screenWidth = screenSize.second
        // Set initial position if not yet defined.
        if (GameState.headPosX == 0f && GameState.headPosY == 0f) {
            GameState.headPosX = (screenWidth * 0.5).toFloat()
            GameState.headPosY = (screenHeight * 0.6).toFloat()
        }
        // Adjust scale for small screens.
        if (minOf(screenHeight, screenWidth) < 750 && GameState.scaleFactor == 1.0f) {
            GameState.scaleFactor = 0.7f
        }
        // Prepare the currently selected figure and background.
        val selectedFigure = GameState.selectedFigure!!
        val newScreenSize = WallpaperHelper.getScreenSize(this)
        defaultWallpaper = WallpaperHelper.loadWallpaper(
            this,
            newScreenSize.first,
            newScreenSize.second,
            GameState.customBackgroundPath
        )
        val currentSelectedFigure = selectedFigure
        // The `!!` throws if a figure names a drawable that cannot be loaded.
        figureHead = getDrawable(currentSelectedFigure.headDrawable)!!.toBitmap()
        figureBody = getDrawable(currentSelectedFigure.bodyDrawable)!!.toBitmap()
        overlayBitmap = currentSelectedFigure.bodyOverlayDrawable?.let { getDrawable(it)?.toBitmap() }
        // Create the renderer and attach it to the canvas.
        activeModelRenderer = FigureRenderer(defaultWallpaper, figureHead, figureBody, overlayBitmap, selectedFigure)
        canvas.setModelRenderer(activeModelRenderer)
        scaleGestureDetector = ScaleGestureDetector(this, ScaleListener())
        // Whether the tips end up shown depends on their visibility in the layout: visible tips
        // are hidden, otherwise they are shown and hidden again after five seconds.
        toggleTips()
    }

    /**
     * The hit box is centred on the head position, as wide as the wider of the head and body
     * bitmaps and as tall as both stacked, times the figure's defaultScale and
     * GameState.scaleFactor. Example: head 200x150, body 300x400, defaultScale 1, scale 0.7 give a
     * box 210 wide and 385 tall, reaching 105 and 192.5 each side of the centre. The pinch
     * detector sees every event after the drag logic, and returning true consumes all touches.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val targetWidth = maxOf(figureHead.width, figureBody.width).toFloat()
        val selectedFigure = GameState.selectedFigure!!
        val currentScaledWidth = targetWidth * selectedFigure.defaultScale * GameState.scaleFactor
        val targetHeight = (figureBody.height + figureHead.height).toFloat()
        val currentScaledHeight = targetHeight * GameState.selectedFigure!!.defaultScale * GameState.scaleFactor
        val touchLeft = GameState.headPosX - currentScaledWidth / 2
        val touchRight = GameState.headPosX + currentScaledWidth / 2
        val touchTop = GameState.headPosY - currentScaledHeight / 2
        val touchBottom = GameState.headPosY + currentScaledHeight / 2

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.x
                val touchY = event.y
                if (event.pointerCount == 1 && touchX >= touchLeft && touchX <= touchRight &&
                    touchY >= touchTop && touchY <= touchBottom
                ) {
                    // The offset keeps the grabbed point under the finger, so the figure does not
                    // jump its centre to the touch. A drag starts only for a single pointer inside
                    // the box, and dragging stays set until the finger lifts.
                    dragOffsetX = GameState.headPosX - touchX
                    dragOffsetY = GameState.headPosY - touchY
                    GameState.dragging = true
                }
            }
            MotionEvent.ACTION_UP -> {
                dragOffsetX = 0f
                dragOffsetY = 0f
                GameState.dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val touchX = event.x
                val touchY = event.y
                if (GameState.dragging) {
                    // Constrain dragging within the screen bounds.
                    if (screenWidth >= (touchX + dragOffsetX).toInt() && (touchX + dragOffsetX).toInt() >= 0) {
                        GameState.headPosX = touchX + dragOffsetX
                    }
                    if (screenHeight >= (touchY + dragOffsetY).toInt() && (touchY + dragOffsetY).toInt() >= 0) {
                        GameState.headPosY = touchY + dragOffsetY
                    }
                    // Update side buttons and tips position.
                    leftButton.y = GameState.headPosY
                    rightButton.y = GameState.headPosY
                    // Uses touchTop from the box computed before this move, and keeps the tips no
                    // higher than the bottom of the header.
                    var tipsYPosition = touchTop - tips.height
                    if (tipsYPosition < appHeader.height) {
                        tipsYPosition = appHeader.height.toFloat()
                    }
                    tips.y = tipsYPosition
                }
            }
        }
        scaleGestureDetector.onTouchEvent(event)
        return true
    }

    /**
     * The back key does not close the screen straight away. It shows a feedback dialog, and only
     * its positive button passes the back press on to the dispatcher.
     */
    override fun onBackPressed() {
        val dialogTitle = getString(R.string.feedback_title)
        val dialogMessage = getString(R.string.feedback_message)
        val positiveButton = getString(R.string.feedback_ok)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(dialogTitle)
        builder.setMessage(dialogMessage)
        builder.setPositiveButton(positiveButton) { _, _ -> onBackPressedDispatcher.onBackPressed() }
        builder.show()
    }

    /**
     * Dispatches on the id of the tapped view. Only the two arrow buttons fall through to the
     * figure-switch code at the end; every other id returns early.
     */
    fun onClick(view: View) {
        val selectedFigure: FigureDetails
        when (view.id) {
            R.id.leftButton -> {
                // Stepping left from the first figure wraps to the last. Example: with 5 figures,
                // index 0 becomes 5 and then 4.
                if (GameState.selectedIndex <= INITIAL_INDEX) {
                    GameState.selectedIndex = GameState.figures.size
                }
                GameState.selectedIndex--
                selectedFigure = GameState.figures[GameState.selectedIndex] ?: return
            }
            R.id.rightButton -> {
                // Stepping right from the last figure wraps to index 0 and shows a coming-soon
                // toast. Example: with 5 figures, index 4 becomes 0.
                if (GameState.selectedIndex < GameState.figures.size - 1) {
                    GameState.selectedIndex++
                } else {
                    GameState.selectedIndex = INITIAL_INDEX
                    val comingSoonText = getString(R.string.figures_coming_soon_message)
                    Toast.makeText(this, comingSoonText, Toast.LENGTH_SHORT).show()
                }
                selectedFigure = GameState.figures[GameState.selectedIndex] ?: return
            }
            R.id.btn_settings -> {
                tips.visibility = View.GONE
                val wallpaperSettingsFragment = WallpaperSettingsFragment()
                wallpaperSettingsFragment.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                wallpaperSettingsFragment.show(supportFragmentManager, null)
                return
            }
            R.id.btnWallPaper -> {
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this@ConfigureWallpaperActivity, BobbleHeadWallpaperService::class.java)
                    )
                }
                // Persist final settings.
                Prefs.putPreference(this, "selected_figure", GameState.selectedIndex)
                Prefs.putPreference(this, "selected_figure_scale", GameState.scaleFactor)
                Prefs.putPreference(this, "selected_figure_pos_x", GameState.headPosX)
                Prefs.putPreference(this, "selected_figure_pos_y", GameState.headPosY)
                startActivity(intent)
                return
            }
            R.id.btn_show_tips -> {
                toggleTips()
                return
            }
            else -> return
        }
        // Switch to the chosen figure and update renderers.
        figureHead = getDrawable(selectedFigure.headDrawable)!!.toBitmap()
        figureBody = getDrawable(selectedFigure.bodyDrawable)!!.toBitmap()
        overlayBitmap = selectedFigure.bodyOverlayDrawable?.let { getDrawable(it)?.toBitmap() }
        // Update the renderer.
        activeModelRenderer.setHeadBitmap(figureHead)
        activeModelRenderer.setBodyBitmap(figureBody)
        activeModelRenderer.overlayBitmap = overlayBitmap
        activeModelRenderer.setFigure(selectedFigure)
        // The renderer's currentScale is zeroed and GameState.scaleChanged is raised whenever the
        // figure changes.
        activeModelRenderer.currentScale = 0.0f
        GameState.selectedFigure = selectedFigure
        GameState.scaleChanged = true
    }

    /**
     * A nested, not inner, class, so it changes only GameState and cannot reach the activity's
     * fields.
     */
    class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // The scale builds up across pinches and is held within 0.5 to 1.5. Example: 1.4 times
            // a pinch factor of 1.2 gives 1.68, which is cut to 1.5. Clearing dragging ends
            // any drag while pinching.
            GameState.scaleFactor = maxOf(0.5f, minOf(scaleGestureDetector.scaleFactor * GameState.scaleFactor, 1.5f))
            GameState.dragging = false
            return true
        }
    }

    /**
     * Each resume builds new sensor objects with the renderer as listener and registers their
     * primary and secondary sensors, where present, at UI rate. The view positions are set inside
     * runnables posted 10 ms later, and these read the view heights at that point.
     */
    override fun onResume() {
        super.onResume()
        tiltSensorListener = OrientationSensor(this).also { sensor ->
            sensor.listeners.add(activeModelRenderer)
            sensor.primarySensor?.let { sensor.sensorManager.registerListener(sensor, it, SensorManager.SENSOR_DELAY_UI) }
            sensor.secondarySensor?.let { sensor.sensorManager.registerListener(sensor, it, SensorManager.SENSOR_DELAY_UI) }
        }
        shakeSensorListener = ShakeDetector(this).also { sensor ->
            sensor.listeners.add(activeModelRenderer)
            sensor.primarySensor?.let { sensor.sensorManager.registerListener(sensor, it, SensorManager.SENSOR_DELAY_UI) }
            sensor.secondarySensor?.let { sensor.sensorManager.registerListener(sensor, it, SensorManager.SENSOR_DELAY_UI) }
        }
        leftButton.postDelayed({
            leftButton.y = GameState.headPosY
        }, 10)
        rightButton.postDelayed({
            rightButton.y = GameState.headPosY
        }, 10)
        tips.postDelayed({
            // 24 dp in pixels. Example: at density 2.75 the margin is 66 px, so the tips stay at
            // least 66 px below the header. Dragging clamps to the header height alone.
            val margin = (24 * resources.displayMetrics.density).toInt()
            val minY = appHeader.height + margin
            // Puts the tips just above the top of the scaled figure. Example: headPosY 1440, head
            // plus body height 550, defaultScale 1, scale 0.7 and tips height 200 give 1440 −
            // 192.5 − 200 = 1047.5.
            var tipsPosition = GameState.headPosY -
                    (figureBody.height + figureHead.height) * GameState.selectedFigure!!.defaultScale * GameState.scaleFactor / 2 -
                    tips.height
            if (tipsPosition < minY) {
                tipsPosition = minY.toFloat()
            }
            tips.y = tipsPosition
        }, 10)
    }

    /**
     * The sensor objects stay referenced after stopping, until the next onResume replaces them.
     */
    override fun onPause() {
        super.onPause()
        tiltSensorListener?.stop()
        shakeSensorListener?.stop()
    }

    /**
     * A null URI is saved as an empty string but passed as null to loadWallpaper. The loaded
     * bitmap replaces the renderer's background at once.
     */
    fun setCustomBackground(customUri: String?) {
        Prefs.putPreference(this, "custom_background_uri", customUri ?: "")
        val screenSize = WallpaperHelper.getScreenSize(this)
        defaultWallpaper = WallpaperHelper.loadWallpaper(this, screenSize.first, screenSize.second, customUri)
        activeModelRenderer.setBackground(defaultWallpaper)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 100 is handled. A missing URI, cursor, row,
        // column or path gives an empty path.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val selectedImageUri = data?.data
            val path = selectedImageUri?.let { uri ->
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = applicationContext?.contentResolver?.query(uri, projection, null, null, null)
                var imagePath = ""
                cursor?.use {
                    val columnIndex = it.getColumnIndex(projection[0])
                    if (it.moveToFirst() && columnIndex >= 0) {
                        imagePath = it.getString(columnIndex) ?: ""
                    }
                }
                imagePath
            } ?: ""
            // An empty path is still passed on, so it is saved and loaded like any other value.
            setCustomBackground(path)
        }
    }

    /**
     * Each show starts a new coroutine on its own main-thread scope, and after five seconds it
     * hides the tips even if they were toggled in between.
     */
    fun toggleTips() {
        if (tips.visibility == View.VISIBLE) {
            tips.visibility = View.GONE
            tipsJob?.let { if (it.isActive) it.cancel() }
        } else {
            tips.visibility = View.VISIBLE
            // Hide the tips again after a few seconds.
            tipsJob = CoroutineScope(Dispatchers.Main).launch {
                delay(5000)
                tips.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Index of the first figure, where both arrow buttons wrap.
         */
        const val INITIAL_INDEX = 0
    }
}
