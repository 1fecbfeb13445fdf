/*
 * Builds the wallpaper service under Robolectric with native graphics, after adding the three
 * sensor types the detectors ask for. Figure 1 at 160, 300 is stored before the engine is created.
 * The engine goes to StartApp.show with 320 by 470, and the main looper runs 300 ms. Then two
 * pixels of the surface bitmap are sampled, and hiding the engine must unregister every listener.
 */
package com.milatro.bobbleheads

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import app.sensor.OrientationSensor
import app.sensor.ShakeDetector
import app.state.Prefs
import com.milatro.bobbleheads.services.BobbleHeadWallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BobbleHeadWallpaperServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetGameState()

    @Test
    fun visibleEngineRegistersDetectorsAndDrawsTheFigureAndHiddenStopsThem() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LINEAR_ACCELERATION)
            .forEach { sensors.addSensor(ShadowSensor.newInstance(it)) }
        Prefs.putPreference(app, "selected_figure", 1)
        Prefs.putPreference(app, "selected_figure_pos_x", 160f)
        Prefs.putPreference(app, "selected_figure_pos_y", 300f)
        val engine = Robolectric.buildService(BobbleHeadWallpaperService::class.java).create().get().onCreateEngine()

        val surface = StartApp.show(engine, 320, 470)
        // toSet collapses a detector listed once per sensor, leaving exactly the orientation and
        // shake detectors.
        assertEquals(2, sensors.listeners.toSet().size)
        assertTrue(sensors.listeners.any { it is OrientationSensor } && sensors.listeners.any { it is ShakeDetector })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(0xFF81D4FA.toInt(), surface.bitmap.getPixel(10, 10))
        // This sample is 100 pixels below the stored head point; the first one is near the
        // background corner.
        assertEquals(0xFF607D8B.toInt(), surface.bitmap.getPixel(160, 400))

        engine.onVisibilityChanged(false)
        assertTrue(sensors.listeners.isEmpty())
    }
}
