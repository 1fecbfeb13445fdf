/*
 * Runs a live wallpaper that draws a bobble-head figure over a background image and moves it with
 * tilt and shake sensor input. Each engine reads the screen size, loads the selected figure's
 * bitmaps and the background, and passes them to a FigureRenderer. When the wallpaper becomes
 * visible, fresh sensor detectors are created with the renderer as their listener, resources are
 * reloaded, and a Handler-driven frame loop starts. When it is hidden or its surface is destroyed,
 * the sensors stop and the loop is cancelled. The figure bitmaps and config live on the service,
 * so every engine it creates shares them.
 */
package com.milatro.bobbleheads.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.hardware.SensorManager
import android.os.Handler
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import android.view.WindowManager
import androidx.core.graphics.drawable.toBitmap
import app.figure.FigureDetails
import app.render.FigureRenderer
import app.sensor.OrientationSensor
import app.sensor.ShakeDetector
import app.state.GameState
import app.wallpaper.WallpaperHelper

class BobbleHeadWallpaperService : WallpaperService() {

    private lateinit var figureHead: Bitmap
    private lateinit var figureBody: Bitmap
    private var overlayBitmap: Bitmap? = null
    /**
     * Last figure whose bitmaps were loaded. It is compared with GameState.selectedFigure so the
     * head, body and overlay are decoded again only when the selection changes.
     */
    private var config: FigureDetails? = null

    private lateinit var defaultWallpaper: Bitmap

    override fun onCreateEngine(): Engine {
        return WallpaperEngine()
    }

    inner class WallpaperEngine : Engine() {
        private val context: BobbleHeadWallpaperService = this@BobbleHeadWallpaperService
        private val renderer: FigureRenderer

        /**
         * The no-argument Handler binds to the Looper of the thread that builds the engine, so
         * frames run on that thread.
         */
        private val handler = Handler()
        private val paint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeWidth = 10f
        }
        private var visible = true
        private var height = 0
        private var width = 0
        private lateinit var tiltSensorDetector: OrientationSensor
        private lateinit var shakeSensorDetector: ShakeDetector

        /**
         * loadResources must run before the renderer is built, because the renderer needs the
         * lateinit bitmaps and config it assigns. config!! throws if GameState.selectedFigure was
         * null.
         */
        init {
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            // getRealSize gives the full display size, including system bars. This size is used
            // only until onSurfaceChanged supplies the surface's own size.
            windowManager.defaultDisplay.getRealSize(size)
            height = size.y
            width = size.x

            loadResources()

            renderer = FigureRenderer(
                defaultWallpaper,
                figureHead, figureBody, overlayBitmap,
                config!!
            )
        }

        private fun loadResources() {
            WallpaperHelper.loadSettings(context)
            // The background is reloaded on every call at the current size, unlike the figure
            // bitmaps below.
            defaultWallpaper = WallpaperHelper.loadWallpaper(context, height, width, GameState.customBackgroundPath)

            // Reloads the figure when none is loaded yet or when the selection has changed, for
            // example after picking another figure while the wallpaper was hidden.
            if (config == null || config != GameState.selectedFigure) {
                config = GameState.selectedFigure
                // This throws if either drawable cannot be loaded. Only the overlay may be absent,
                // which leaves overlayBitmap null.
                figureHead = context.getDrawable(config!!.headDrawable)?.toBitmap()!!
                figureBody = context.getDrawable(config!!.bodyDrawable)?.toBitmap()!!
                overlayBitmap =
                    config!!.bodyOverlayDrawable?.let { context.getDrawable(it)?.toBitmap() }
            }
        }

        override fun onSurfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
            this.width = width
            this.height = height

            // A new surface size needs a background rebuilt at that size, and the renderer must be
            // given it directly.
            defaultWallpaper = WallpaperHelper.loadWallpaper(context, height, width, GameState.customBackgroundPath)
            renderer.setBackground(defaultWallpaper)
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            if (visible) {
                // New detectors are created on every switch to visible. Each one registers only
                // the primary and secondary sensors that exist on the device, at SENSOR_DELAY_UI
                // rate.
                tiltSensorDetector = OrientationSensor(this@BobbleHeadWallpaperService).apply {
                    listeners.add(renderer)
                    primarySensor?.let {
                        sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
                    }
                    secondarySensor?.let {
                        sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
                    }
                }
                shakeSensorDetector = ShakeDetector(context).apply {
                    listeners.add(renderer)
                    primarySensor?.let {
                        sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
                    }
                    secondarySensor?.let {
                        sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
                    }
                }

                // Picks up settings or figure changes made while hidden, then pushes all current
                // resources into the renderer before the first frame.
                loadResources()

                renderer.setFigure(config!!)
                renderer.setHeadBitmap(figureHead)
                renderer.setBodyBitmap(figureBody)
                renderer.overlayBitmap = overlayBitmap
                renderer.setBackground(defaultWallpaper)
                GameState.scaleChanged = true
                handler.post(frameRunnable)
            } else {
                stopSensors()
                handler.removeCallbacks(frameRunnable)
            }
        }

        /**
         * Both detectors are lateinit and are assigned only when the engine becomes visible, so
         * this must run only after that has happened.
         */
        private fun stopSensors() {
            tiltSensorDetector.stop()
            shakeSensorDetector.stop()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            visible = false
            handler.removeCallbacks(frameRunnable)
            stopSensors()
        }

        // Redraws right away while the renderer has changes, otherwise checks again after 16 ms.
        private val frameRunnable: Runnable = object : Runnable {
            override fun run() {
                if (visible) {
                    // Clears any pending post of this runnable, so only one scheduled frame exists
                    // at a time, even when onVisibilityChanged also posted it.
                    handler.removeCallbacks(this)

                    var canvas: Canvas? = null
                    if (renderer.shouldRedraw()) {
                        val surfaceHolder: SurfaceHolder = surfaceHolder
                        // lockCanvas can return null, for example when the surface is not ready.
                        // In that case drawing and posting are skipped, but the loop keeps
                        // running.
                        canvas = surfaceHolder.lockCanvas()
                        if (canvas != null) {
                            renderer.draw(canvas)
                        }
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas)
                        }

                        if (visible) {
                            handler.postDelayed(this, 1)
                        }
                    } else {
                        if (visible) {
                            handler.postDelayed(this, 16)
                        }
                    }
                }
            }
        }
    }

}
