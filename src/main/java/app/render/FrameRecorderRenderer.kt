/*
 * Adds an optional debug overlay to the surface renderer. When the frame-debug preference is on,
 * setupGl builds a ring texture one tenth of the surface width and a program that reads it.
 * onFrame then records frame timing into the ring, and drawFrame draws a sprite with that program
 * over each frame. The sprite is centred on resize and stretched to the stream size. One pivot
 * listener is registered on seven animations of the inherited transformer.
 */
package app.render

import android.content.Context
import android.opengl.EGLContext
import android.os.Bundle
import com.android.grafika.gles.Drawable2d
import egl.EglWindowSurface
import logging.Logger
import app.camera.settings.AppPreferences
import kotlin.math.roundToInt

class FrameRecorderRenderer(
    context: Context,
    surface: Any,
    arguments: Bundle?,
    sharedContext: EGLContext?,
    initCallback: ((Throwable?) -> Unit)?,
) : SurfaceRenderer(
    context,
    surface,
    arguments,
    sharedContext,
    initCallback,
) {

    /**
     * Read once at construction, so changing the preference only affects a renderer created
     * afterwards.
     */
    private val filterEnabled = AppPreferences(context).isDebugFrames

    private var pixelRing: RingTexture? = null
    private var zoomFilter: FrameIntervalProgram? = null

    private val sprite = Sprite(Drawable2d(Drawable2d.Prim.RECTANGLE))

    init {
        val listener = PivotListener(this@FrameRecorderRenderer)
        transformer.run {
            scaleSpring.addUpdateListener(listener)
            pivotXSpring.addUpdateListener(listener)
            pivotYSpring.addUpdateListener(listener)
            pivotXFling.addUpdateListener(listener)
            pivotYFling.addUpdateListener(listener)
            rotateXSpring.addUpdateListener(listener)
            rotateYSpring.addUpdateListener(listener)
        }
    }


    override fun destroyGl() {
        zoomFilter?.release()
        pixelRing?.texture?.release()
        Logger.log("onDestroyGL()")
        currentProgram?.release()
    }

    override fun drawFrame(i: Int) {
        super.drawFrame(i)

        if (filterEnabled) {
            // Relies on setupGl having run with the preference on, because that is the only place
            // zoomFilter is created.
            sprite.draw(projectionMatrix, zoomFilter!!)
        }
    }

    override fun setupGl(surface: EglWindowSurface) {
        Logger.log("onSetupGL()")

        if (filterEnabled) {
            // For example, a 1080 pixel wide surface gives a 108 texel ring.
            pixelRing = RingTexture(surface.width() / 10)
            zoomFilter = FrameIntervalProgram(context, pixelRing!!)
        }
    }

    override fun setupStream(w: Int, h: Int, frameInterval: Int, resizeMode: SurfaceRenderer.ResizeMode) {
        super.setupStream(w, h, frameInterval, resizeMode)

        if (zoomFilter != null) {
            // Integer division drops the remainder: for example, 333333 becomes 33.
            val fpsFormat = frameInterval / 10000
            zoomFilter?.frameInterval = fpsFormat.toFloat()
        }
        sprite.setStretch(w.toFloat(), h.toFloat())
    }

    override fun resizeSurface(width: Int, height: Int) {
        super.resizeSurface(width, height)
        sprite.translateX = width / 2f
        sprite.translateY = height / 2f
        // False marks the sprite's model matrix for rebuild on its next draw.
        sprite.matrixDirty = false
    }

    override fun onFrame(pts: Long, interval: Long, gap: Int) {

        pixelRing?.let { pixel ->
            val interval = if(zoomFilter == null) 0 else zoomFilter!!.frameInterval.roundToInt()
            // Adds one placeholder sample per skipped frame, carrying the rounded frame interval
            // and zero, before the real sample for this frame is appended.
            if (gap > 0) {
                1.rangeTo(gap).forEach {
                    pixel.appendSample(interval, 0)
                }
            }

        }

        if (filterEnabled) {
            pixelRing?.appendSample(pts.toInt(), interval.toInt())
        }
    }
}
