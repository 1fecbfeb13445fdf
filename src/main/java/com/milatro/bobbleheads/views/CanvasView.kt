/*
 * Runs a frame loop between onDraw and one runnable. Every draw posts the runnable a millisecond
 * later. The runnable either invalidates at once, causing the next draw, or polls the renderer
 * again in 16 ms. The loop starts when the window becomes visible and ends once it is hidden or
 * the view detaches.
 */
package com.milatro.bobbleheads.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.render.FigureRenderer

/**
 * Draws the figure renderer and keeps animating while its window shows: it redraws at once while
 * the renderer has changes, otherwise looks again after 16 ms. It leaves touches to the activity.
 */
class CanvasView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var renderer: FigureRenderer? = null

    private val frameRunnable: Runnable = object : Runnable {
        override fun run() {
            // Dropping any queued copy first keeps a single loop when onDraw and a visibility
            // change both post it.
            removeCallbacks(this)
            if (windowVisibility != VISIBLE) return
            // With no renderer set, this is false and the loop keeps polling until
            // setModelRenderer.
            if (renderer?.shouldRedraw() == true) {
                invalidate()
            } else {
                postDelayed(this, 16)
            }
        }
    }

    fun setModelRenderer(renderer: FigureRenderer) {
        this.renderer = renderer
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        renderer?.draw(canvas)
        postDelayed(frameRunnable, 1)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) post(frameRunnable)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(frameRunnable)
        super.onDetachedFromWindow()
    }
}
