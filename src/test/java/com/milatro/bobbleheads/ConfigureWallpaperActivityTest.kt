/*
 * Starts the configure activity under Robolectric with native graphics. Tests drive it through
 * clicks, touches, sensor events, permission answers and activity results, then read the outcome
 * from GameState, stored preferences and shadow objects. resetGameState runs before every test
 * here and in the service test, since GameState's static fields outlive a single test. The helpers
 * build one- and two-finger events, open the settings fragment, and answer the storage permission
 * prompt.
 */
package com.milatro.bobbleheads

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import app.fragment.WallpaperSettingsFragment
import app.state.GameState
import app.state.Prefs
import com.milatro.bobbleheads.activity.ConfigureWallpaperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** GameState is process-wide: each test starts from its defaults. */
fun resetGameState() {
    GameState.customBackgroundPath = ""
    GameState.dragging = false
    GameState.scaleChanged = false
    GameState.scaleFactor = 1f
    GameState.selectedIndex = 0
    GameState.headPosX = 0f
    GameState.headPosY = 0f
    GameState.shakeStep = 2
    // The settings test expects the damping slider at 5, taken from this value.
    GameState.wobbleRange = 5
    GameState.idleTimeoutSec = 5
    GameState.tiltBoost = 0.5
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConfigureWallpaperActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() = resetGameState()

    /**
     * setup takes the activity through create, start, resume and visible, so it is on screen with
     * sensors registered.
     */
    private fun start() = Robolectric.buildActivity(ConfigureWallpaperActivity::class.java).setup().get()

    /**
     * A single pointer at x, y, stamped now, with no meta state.
     */
    private fun touch(action: Int, x: Float, y: Float) =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)

    private fun pinch(action: Int, span: Float): MotionEvent {
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        // Both pointers sit on y 400, the first at x 0 and the second at x span, so span is the
        // distance between the fingers.
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = it * span; y = 400f } }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    private fun pref(key: String, default: Any): Any = Prefs.getPreference(app, key, default)

    /**
     * Each read removes one recorded start, so the list holds only starts since the last call.
     */
    private fun startedForResult(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList()

    private fun openSettings(activity: ConfigureWallpaperActivity): WallpaperSettingsFragment {
        activity.findViewById<View>(R.id.btn_settings).performClick()
        // Idling lets the fragment commit before it is looked up.
        looper.idle()
        return activity.supportFragmentManager.fragments.single() as WallpaperSettingsFragment
    }

    /** Checks the custom background box and answers the storage permission request it makes. */
    private fun checkCustomBackground(activity: ConfigureWallpaperActivity, answer: Int): CheckBox {
        val box = openSettings(activity).customBackgroundItem.checkBox
        box.isChecked = true
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Granting in the shadow application too makes later permission checks agree with the
        // answer given.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        return box
    }

    @Test
    fun startsWithSavedFigureDrawsItAndHidesTipsAfterFiveSeconds() {
        // Saved before start, so the activity must read it while creating.
        Prefs.putPreference(app, "selected_figure", 2)
        val activity = start()
        assertEquals(GameState.figures[2], GameState.selectedFigure)
        assertEquals(View.VISIBLE, activity.tips.visibility)
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(View.GONE, activity.tips.visibility)

        val frame = Bitmap.createBitmap(activity.canvas.width, activity.canvas.height, Bitmap.Config.ARGB_8888)
        // Five draws let the renderer's per-draw scale steps advance before the pixel 20 below the
        // head point is sampled.
        repeat(5) { activity.canvas.draw(Canvas(frame)) }
        assertEquals(0xFF6D4C41.toInt(), frame.getPixel(GameState.headPosX.toInt(), GameState.headPosY.toInt() + 20))
    }

    @Test
    fun arrowsSwitchFiguresAndWrap() {
        val activity = start()
        // Left from 0 wraps to 4 with no toast. Right from 4 wraps to 0 and toasts, and right
        // again to 1 adds none, so one toast in all.
        activity.leftButton.performClick()
        assertEquals(4, GameState.selectedIndex)
        assertEquals(GameState.figures[4], activity.activeModelRenderer.figure)
        assertNull(ShadowToast.getLatestToast())
        activity.rightButton.performClick()
        assertEquals(0, GameState.selectedIndex)
        assertEquals(app.getString(R.string.figures_coming_soon_message), ShadowToast.getTextOfLatestToast())
        activity.rightButton.performClick()
        assertEquals(1, GameState.selectedIndex)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun dragInsideTheFigureMovesItAndPinchScalesIt() {
        val activity = start()
        // Idling once lets layout set the head position before it is read.
        looper.idle()
        val x = GameState.headPosX
        val y = GameState.headPosY
        // A press at x 20 is outside the figure, so this whole drag leaves the head where it was.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20f, y))
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50f, y + 20))
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50f, y + 20))
        assertEquals(x, GameState.headPosX)

        // A press 5 pixels right of the head point is inside. Moving by 30 and 20 moves the head
        // by the same, and the left arrow follows to the new y.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 5, y))
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 35, y + 20))
        assertEquals(x + 30, GameState.headPosX)
        assertEquals(y + 20, GameState.headPosY)
        assertEquals(y + 20, activity.leftButton.y)
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 35, y + 20))
        assertFalse(GameState.dragging)

        // 0.7 is the scale after start with reset GameState.
        assertEquals(0.7f, GameState.scaleFactor)
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0f, 400f))
        // The second finger joins at span 200. Spreading to 400 and 800 takes the scale from 0.7
        // to 1.4, and 1600 stops at the 1.5 limit.
        activity.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f))
        activity.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 400f))
        activity.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 800f))
        assertEquals(1.4f, GameState.scaleFactor, 0.001f)
        activity.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 1600f))
        assertEquals(1.5f, GameState.scaleFactor)
    }

    @Test
    fun tipsButtonTogglesTheTips() {
        // Tips start visible, and each click flips them.
        val activity = start()
        activity.tipsButton.performClick()
        assertEquals(View.GONE, activity.tips.visibility)
        activity.tipsButton.performClick()
        assertEquals(View.VISIBLE, activity.tips.visibility)
    }

    @Test
    fun settingsDialogShowsFiveItemsAndSavesASliderOnRelease() {
        val activity = start()
        val settings = openSettings(activity)
        // Opening the settings hides the tips; rows are read by their title views in order.
        assertEquals(View.GONE, activity.tips.visibility)
        val titles = (0 until 5).map { settings.settingsContainer.getChildAt(it).findViewById<TextView>(R.id.setting_title).text.toString() }
        val expected = listOf(R.string.custom_background, R.string.spring_stiffness, R.string.spring_damping,
            R.string.auto_animation_speed, R.string.start_auto_animation).map { app.getString(it) }
        assertEquals(expected, titles)

        val bar = settings.springDampingItem.findViewById<SeekBar>(R.id.setting_seekbar)
        assertEquals(5, bar.progress)
        // Pressing at the bar's right end sets wobbleRange to 10 at once. The preference stays
        // unset, -1 as default, until the finger lifts.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, bar.width - 1f, bar.height / 2f))
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, bar.width - 1f, bar.height / 2f))
        assertEquals(10, GameState.wobbleRange)
        assertEquals(-1, pref("spring_damping", -1))
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, bar.width - 1f, bar.height / 2f))
        assertEquals(10, pref("spring_damping", -1))
    }

    @Test
    fun customBackgroundAsksPermissionPicksAnImageAndUnchecks() {
        val activity = start()
        val box = checkCustomBackground(activity, PackageManager.PERMISSION_GRANTED)
        // The picker is started for result with code 100 on the media store's external images.
        val pick = startedForResult(activity).single { it.intent.action == Intent.ACTION_PICK }
        assertEquals(100, pick.requestCode)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)

        // A 4x4 single-colour PNG in the cache dir gives decodeFile something real to read.
        val image = File(app.cacheDir, "picked.png")
        image.outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF00C853.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val uri = Uri.parse("content://picker/images/7")
        // The fake cursor answers any column with the image's path for the returned URI.
        shadowOf(app.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = 0
            override fun getString(columnIndex: Int) = image.path
            override fun close() {}
        })
        // RESULT_OK with that URI makes the activity save the path and rebuild the background from
        // the image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(image.path, pref("custom_background_uri", ""))
        assertEquals(0xFF00C853.toInt(), activity.activeModelRenderer.background.getPixel(10, 10))

        // A URI whose cursor yields a null path sends the background back to the default, sampled
        // at the same pixel.
        val noPath = Uri.parse("content://picker/images/8")
        shadowOf(app.contentResolver).setCursor(noPath, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = 0
            override fun getString(columnIndex: Int): String? = null
            override fun close() {}
        })
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(noPath))
        assertEquals(0xFF81D4FA.toInt(), activity.activeModelRenderer.background.getPixel(10, 10))

        // Unchecking stores an empty string rather than removing the key, since the default x is
        // not returned.
        box.isChecked = false
        assertEquals("", pref("custom_background_uri", "x"))
        assertEquals(0xFF81D4FA.toInt(), activity.activeModelRenderer.background.getPixel(10, 10))
    }

    @Test
    fun customBackgroundDeniedUnchecksTheBox() {
        val activity = start()
        // Denial skips the shadow grant; the box unchecks and no picker starts.
        val box = checkCustomBackground(activity, PackageManager.PERMISSION_DENIED)
        assertFalse(box.isChecked)
        assertFalse(startedForResult(activity).any { it.intent.action == Intent.ACTION_PICK })
    }

    @Test
    fun setWallpaperSavesSettingsAndOpensTheLiveWallpaperChooser() {
        val activity = start()
        // One right click selects figure 1, which the button then saves with the 0.7 scale and
        // current head y.
        activity.rightButton.performClick()
        activity.findViewById<View>(R.id.btnWallPaper).performClick()
        // The chooser intent names the wallpaper service by its class.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(ComponentName(app, "com.milatro.bobbleheads.services.BobbleHeadWallpaperService"),
            intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        assertEquals(1, pref("selected_figure", -1))
        assertEquals(0.7f, pref("selected_figure_scale", 0f))
        assertEquals(GameState.headPosY, pref("selected_figure_pos_y", 0f))
    }

    @Test
    fun backAsksFirstAndOkFinishes() {
        val activity = start()
        // Back only shows a confirm dialog; the activity finishes after its positive button runs
        // and the looper idles.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tiltAndShakeReachTheRendererThroughTheDetectors() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // Added before the activity starts, so its detectors find all three sensors.
        val (accelerometer, magnetic, linear) = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_LINEAR_ACCELERATION).map { ShadowSensor.newInstance(it).also(sensors::addSensor) }
        val controller = Robolectric.buildActivity(ConfigureWallpaperActivity::class.java).setup()
        val renderer = controller.get().activeModelRenderer
        fun send(sensor: Sensor, vararg values: Float) =
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor)

        // Pitch 30 degrees and roll 45 degrees.
        send(magnetic, 0f, 22f, -40f)
        // The magnetic reading arrives first, so this accelerometer event completes the pair and
        // the tilt is computed on it.
        send(accelerometer, -0.6124f * 9.81f, -0.5f * 9.81f, 0.6124f * 9.81f)
        assertEquals(2.5, renderer.pitch, 0.01)
        assertEquals(16.0, renderer.roll, 0.0)

        // Length about 0.22 stays below the threshold. The earlier accelerometer event was skipped
        // because linear acceleration exists, so energy is still 0.
        send(linear, 0.1f, 0.2f, 0f)
        assertEquals(0f, renderer.tiltEnergy)
        // Length 25 gives ShakeDetector energy 625, which the renderer turns into 6.
        send(linear, 20f, 0f, 15f)
        assertEquals(6f, renderer.tiltEnergy)

        // Pausing unregisters both detectors.
        controller.pause()
        assertTrue(sensors.listeners.isEmpty())
    }
}
