/*
 * Turns a video stream's frames into GL textures and sends them to every attached display surface.
 * startStream picks a decoder by color format while an offscreen EGL context is current, binds
 * that decoder to the surfaces, and subscribes to device events for flips, config and LUTs.
 * onFrameUpdate uploads each frame through that decoder, asks every surface to draw it, and counts
 * consecutive failures. Each surface gets its own render thread and shares one EGL context, and
 * the surfaces list with its lock lets a surface arrive before or after the stream. Pan, fling and
 * scale gestures act on the first SurfaceRenderer only.
 */
package app.render

import timber.log.Timber

import app.lut.ColorLut as Lut
import app.lut.MetaLut as LutSource
import app.lut.LutStorage
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.EGL14
import android.opengl.GLES20
import android.opengl.GLES20.GL_RGB
import android.opengl.GLES20.GL_RGBA
import android.opengl.GLES20.GL_TEXTURE_2D
import android.opengl.GLES30
import android.opengl.GLES30.GL_RGBA8
import android.opengl.GLException
import android.opengl.GLUtils
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import app.timing.Optional as DeviceHolder
import com.google.firebase.perf.FirebasePerformance
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.usb.VideoStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import app.asset.GlTexture
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.gl.StreamingException
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.FrameBuffer
import pl.seltavan.jni.ImageDecodeException
import pl.seltavan.jni.UVCException
import pl.seltavan.jni.VideoStream
import app.camera.settings.AppSettings
import app.camera.settings.DeviceConfig
import com.android.grafika.gles.EglCore as EGLContextHolder
import app.render.WaveformGpu.WaveformType
import util.hasFlag
import app.uvc.loadConfig
import app.video.events
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import app.analytics.FrameDecodeTracer
import app.analytics.FrameStatsCollector
import app.analytics.NoopFrameMetrics
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

class VideoStreamRenderer(context: Context) : VideoStreamReader(context) {

  /**
   * Active decoder for the current stream. It is null before startStream and after stopStream, and
   * onSurfaceAdded binds a surface to the stream only while it is set.
   */
  var frameDecoder: StreamDecoder? = null
  /**
   * Counts consecutive failed frames. Every successful frame resets it to zero, and going past 150
   * sets decodeDisabled.
   */
  var decodeFailures: Int = 0
  /**
   * Once true, failures are neither logged nor counted and no further error is reported; only
   * startStream clears it.
   */
  var decodeDisabled = false
  /**
   * Latest flip bits from device events, which applyFlips turns into viewport rotations.
   */
  var flipFlags: Int = 0
  /**
   * LUT from the latest device event, handed to surfaces that bring no LUT of their own.
   */
  var lut: Lut? = null

  /**
   * Its eglContext is the share context for every surface renderer, and the offscreen surface
   * below makes it current for decoder setup and teardown.
   */
  val eglCore = EGLContextHolder(null, 2)
  // prefer a surfaceless context when the EGL implementation supports it
  val offscreenSurface = if (EGL14.eglQueryString(eglCore.display, EGL14.EGL_EXTENSIONS)
          ?.contains("EGL_KHR_surfaceless_context") == true) EglMakeCurrent(eglCore) else EglPbuffer(eglCore)

  /**
   * Holds the device-event subscription; stopStream clears it.
   */
  val disposables = CompositeDisposable()
  var config: DeviceConfig? = null
  /**
   * Copy-on-write, so the frame loop can iterate while surfaces are added or removed. The list
   * object is also the lock that keeps binding and adding atomic.
   */
  val surfaces = CopyOnWriteArrayList<GlSurfaceBase>()
  val settings = AppSettings(context)
  val lutStorage = LutStorage(context)
  /**
   * Stays the no-op collector until startStream installs one.
   */
  var frameClock: FrameStatsCollector = NoopFrameMetrics
  /**
   * Backing value for getScale, kept even when no main surface exists.
   */
  var scale2 = 1f

  /**
   * Starts a fling on each axis of the main surface, bounded by plus or minus maxOffset. A fling
   * that is already running only gets the new velocity and bounds. Otherwise that axis's spring is
   * cancelled and its pan is clamped into range first, so the fling starts inside its bounds.
   */
  override fun setFocusPoint(velocityX: Float, velocityY: Float) {
    val t = getGlSurface()
    if (t != null) {
      val u = t.transform
      val limX = u.maxOffsetX()
      val limY = u.maxOffsetY()
      Timber.d("fling(): ${velocityX},${velocityY} lims=${limX}, $limY")
      val flingX = u.flingX
      flingX.setStartVelocity(velocityX)
      flingX.setMinValue(-limX)
      flingX.setMaxValue(limX)
      if (!flingX.isRunning) {
        u.springX.cancel()
        u.viewport.panX = u.viewport.panX.coerceIn(-limX, limX)
        u.flingX.start()
      }
      val flingY = u.flingY
      flingY.setStartVelocity(velocityY)
      flingY.setMinValue(-limY)
      flingY.setMaxValue(limY)
      if (!flingY.isRunning) {
        u.springY.cancel()
        u.viewport.panY = u.viewport.panY.coerceIn(-limY, limY)
        u.flingY.start()
      }
    }
  }

  override suspend fun startStream(stream: VideoStream) {
    decodeDisabled = false
    decodeFailures = 0
    // Decoder constructors allocate GL textures, so they run between makeCurrent and
    // releaseCurrent on the offscreen surface.
    offscreenSurface.makeCurrent()

    val format = stream.colorFormat2
    // Each color format maps to one decoder. Any other format throws StreamingException before
    // config, the surfaces or frameDecoder change.
    val decoder: StreamDecoder = when {
      // MJPEG videos

      format == ColorFormat.MJPEG -> {
        // Flag 1 on stream.index selects the bitmap decoder, and flag 4 then sets dynamic payload;
        // the BitmapFactory path always turns dynamic payload off.
        if (stream.index.hasFlag(1)) {
          stream.device.context.setDynamicPayload(stream.index.hasFlag(4))
          BitmapFrameRenderer(stream.width, stream.height, stream.index)
        } else {
          stream.device.context.setDynamicPayload(false)
          JpegFrameRenderer(stream.width, stream.height)
        }
      }

      // UNCOMPRESSED videos
      format == ColorFormat.YUY2 -> Yuy2FrameRenderer(stream.width, stream.height, stream.frameDesc.formatDesc.matrixCoefficients)
      // The packed and planar YUV decoders take the stream's matrix coefficients from its format
      // descriptor.
      format == ColorFormat.UYVY -> UyvyFrameRenderer(stream.width, stream.height, stream.frameDesc.formatDesc.matrixCoefficients)
      format == ColorFormat.NV12 -> Nv12FrameRenderer(stream.width, stream.height, stream.frameDesc.formatDesc.matrixCoefficients)
      format == ColorFormat.NV21 -> Nv21FrameRenderer(stream.width, stream.height, stream.frameDesc.formatDesc.matrixCoefficients)
      format == ColorFormat.I420 -> I420FrameRenderer(stream.width, stream.height, stream.frameDesc.formatDesc.matrixCoefficients)

      // Y800 and Y8 share one decoder. RGB24 and RGB32 differ only in the GL pixel format passed
      // for upload.
      format == ColorFormat.Y800 || format == ColorFormat.Y8 -> Y8FrameRenderer()

      format == ColorFormat.RGB24 -> RgbFrameRenderer(GL_RGB)
      format == ColorFormat.RGB32 -> RgbFrameRenderer(GL_RGBA)

      else -> throw StreamingException("Unsupported color format: ${stream.colorFormat2}")
    }

    // Awaited before taking the lock. A surface added meanwhile finds frameDecoder null, is only
    // listed, and is then bound in the loop below.
    config = stream.device.loadConfig().await()
    // A surface added meanwhile waits for this block (onSurfaceAdded takes the same lock), so it is
    // bound with this stream either here or there.
    synchronized(surfaces) {
      for (it in surfaces) {
        it.bindStream(stream, config)
        it.setRendererFactory(decoder.rendererFactory())
      }

      // detailed frame tracing only when collection is enabled
      val clock: FrameStatsCollector = if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled) FrameDecodeTracer(stream) else NoopFrameMetrics
      // Stats are pushed every 1 second with debug frames enabled, otherwise every 10 seconds, and
      // PipelineStatsAction reads this same collector.
      clock.schedule(if (settings.isDebugFramesEnabled()) 1L else 10L, TimeUnit.SECONDS, PipelineStatsAction(this, clock))
      frameClock = clock

      // Set last inside the lock, because onSurfaceAdded treats a non-null frameDecoder as its
      // sign to bind the stream.
      frameDecoder = decoder
      this.stream = stream
    }
    offscreenSurface.releaseCurrent()

    // device event subscription
    val events = stream.device.events().observeOn(AndroidSchedulers.mainThread())
    // Surfaces already shown turn with new flips at once; later ones take them in onSurfaceAdded.
    val subscribed = events.doOnNext { changed -> flipFlags = changed.flipImage
      for (it in surfaces) { applyFlips(it); it.requestRender() } }
    // Replaced on each event, since surfaces added later are bound with config.
    val subscribed2 = subscribed.doOnNext { changed -> config = changed }
    // Without an active LUT a single DeviceHolder.EMPTY is emitted instead of a loaded LUT; so is
    // it for a LUT that fails to load (logged), which leaves the event subscription running.
    val mapped = subscribed2.flatMap { changed ->
      changed.activeLUT?.let { meta -> Observable.fromCallable { DeviceHolder.of(lutStorage.loadLut(meta, CancellationSignal())) }.subscribeOn(Schedulers.io())
          .onErrorReturn { Timber.e(it); DeviceHolder.of(null as Lut?) } }
          ?: Observable.just(DeviceHolder.of(null as Lut?))
    }
    // The last LUT is kept in lut, so surfaces added later without their own LUT receive it too.
    val observer = mapped.subscribe({ loaded -> lut = loaded.value; for (it in surfaces) it.setLut(lut) }, { Timber.e(it) })
    // Registered so that stopStream's disposables.clear() ends the event subscription.
    disposables.add(observer)
  }

  /**
   * Creates the renderer for a new platform surface, chosen by the bundle's SURFACE_TYPE, with
   * plain GlSurfaceBase for any other value. Every renderer shares eglCore's context and reports
   * errors through an ErrorForwarder.
   */
  override fun onSurfaceAdded(surface: Any, bundle: Bundle) {

    Timber.v("onSurfaceAdded(): %s", frameDecoder)

    val appContext = this.context
    val sharedContext = eglCore.eglContext

    val errorForwarder = ErrorForwarder(this)

    val renderer: GlSurfaceBase = when (bundle.getInt("SURFACE_TYPE")) {
      1 -> SurfaceRenderer(appContext, surface, bundle, sharedContext, errorForwarder)
      2 -> SecondarySurfaceRenderer(appContext, surface, bundle, sharedContext, errorForwarder)
      4 -> WaveformGpu(appContext, surface, bundle, sharedContext, errorForwarder)
      else -> GlSurfaceBase(appContext, surface, bundle, sharedContext, errorForwarder)
    }

    // The current flips are set before the render thread starts; later changes arrive through the
    // event subscription in startStream.
    applyFlips(renderer)

    renderer.renderThread.start()
    // The handler targets the render thread's looper, so work sent by onSurfaceChanged, stopStream
    // and updateParams runs on that thread. It must be set before any of them calls
    // requireHandler.
    renderer.handler = Handler(renderer.renderThread.looper, renderer.handlerCallback)

    // Without a decoder the surface is only listed, and startStream's locked loop binds it later.
    synchronized(surfaces) {
      val f = frameDecoder
      if (f != null) {
        val current = stream
        if (current != null) {
          renderer.bindStream(current, config)
        }
        renderer.setRendererFactory(f.rendererFactory())


        // look for LUT image
        val lutSource = bundle.getParcelable<LutSource>("LUT")
        // A LUT in the bundle belongs to this surface alone. It is loaded on the io scheduler and
        // the load is disposed with the surface's own disposables.
        if (lutSource != null) {
          val observer = Single.fromCallable { lutStorage.loadLut(lutSource, CancellationSignal()) }
              .subscribeOn(Schedulers.io())
              .subscribe({ renderer.setLut(it) }, { Timber.e(it) })
          renderer.disposables.add(observer)
        } else {
          // Otherwise the surface gets the renderer-wide LUT, which may be null.
          renderer.setLut(lut)
        }
      }

      // Added last and inside the lock, so a concurrent startStream either finds it in the list or
      // has already set frameDecoder for the block above.
      surfaces.add(renderer)
    }
  }

  /**
   * Flag 2 rotates the viewport 180 degrees about X and flag 1 rotates it about Y. With both flags
   * set both angles are 180, and with neither both are 0.
   */
  private fun applyFlips(renderer: GlSurfaceBase) {
    val flags = flipFlags
    val rotationX = if (flags.hasFlag(2)) 180f else 0f
    val rotationY = if (flags.hasFlag(1)) 180f else 0f
    renderer.transform.viewport.setRotation(rotationX, rotationY)
  }

  /**
   * Finds the renderer by identity and sends it message 4, with width and height as the message's
   * two int arguments. An unknown surface is ignored.
   */
  override fun onSurfaceChanged(surface: Any, width: Int, height: Int) {
    for (it in surfaces) {
      if (it.surface === surface) {
        it.requireHandler().obtainMessage(4, width, height).sendToTarget()
        break
      }
    }
  }

  /**
   * The matching renderer is removed from the list, then released. An unknown surface goes
   * straight to the superclass.
   */
  override fun onSurfaceRemoved(surface: Any) {
    val it = surfaces.firstOrNull { it.surface === surface }
    if (it != null) {
      surfaces.remove(it)
      it.release()
    }
    super.onSurfaceRemoved(surface)
  }

  /**
   * Clearing disposables ends the device-event subscription. The decoder owns GL objects, so it is
   * released while the offscreen context is current; then each active surface gets message 7 on
   * its render thread.
   */
  override suspend fun stopStream() {
    disposables.clear()
    offscreenSurface.makeCurrent()
    frameDecoder?.release()
    frameDecoder = null
    offscreenSurface.releaseCurrent()

    for (it in surfaces) {
      if (it.isActive) {
        it.requireHandler().obtainMessage(7).sendToTarget()
      }
    }
  }

  /**
   * The offscreen surface is released before eglCore, which created it.
   */
  override fun release() {
    super.release()
    for (it in surfaces) {
      it.release()
    }
    offscreenSurface.release()
    eglCore.release()
  }

  /**
   * Handles one frame. beginFrame gives the time stamp passed to every surface, the decoder
   * uploads the frame, and then each surface draws it.
   */
  override fun onFrameUpdate(frameData: FrameBuffer, frameSize: Int, padding: Int, stillImage: Boolean) {
    val w = frameClock
    val frameTime = w.beginFrame(padding)
    try {

      frameDecoder?.uploadFrame(frameData, frameSize)
      // When released is set, it marks just this frame as a still image and is reset. The finally
      // block clears the still flag again, so it never carries into the next frame.
      if (released || stillImage) {
        frameData.setStillImage(true)
        released = false
      }

      val isStill = frameData.isStillImage()
      for (it in surfaces) {
        it.drawFrame(frameTime, w.frameInfo, isStill)
      }

      // Any success ends a streak, so the 150 limit counts consecutive failures only.
      if (decodeFailures > 0) {
        Timber.d("Reset decode failures after $decodeFailures failed frames.")
        decodeFailures = 0
      }

    } catch (e: ImageDecodeException) {
      // Decode failures land here and all other exceptions in the next branch. Example: after 150
      // failures in a row, the next one takes decodeFailures to 151, which disables decoding and
      // reports the error once on the main thread.
      if (!decodeDisabled && !ready) {
        Timber.d("Unable to decode a video frame. (size=%d) err=%s", frameSize, e.message)
        // give up after too many consecutive failures
        if (++decodeFailures > 150) {

          // video error
          if (frameDecoder is JpegFrameRenderer) {
            switchToSoftwareDecoder()  // auto-switch to SW decoder
          }

          // Decoding is disabled even after the switch, so later failures are no longer counted or
          // reported.
          decodeDisabled = true
          scope.launch {
            withContext(Dispatchers.Main) {
              ReportDecodeErrorAction(this@VideoStreamRenderer, e)()
            }
          }
        }
      }
    } catch (e: Exception) {
      // Other failures use the same count and limit. Here the report is followed by unbindStream,
      // which runs in the same coroutine after the main-thread block returns.
      if (!decodeDisabled && !ready) {
        Timber.w("Failed while processing video frame. (size=%d) err=%s", frameSize, e.message)
        if (++decodeFailures > 150) {
          decodeDisabled = true
          scope.launch {
            withContext(Dispatchers.Main) {
              ReportFrameErrorAction(this@VideoStreamRenderer, e)()
            }
            unbindStream()
          }
        }
      }
    } finally {
      // Runs after every frame, failed or not. Whenever the streak length is non-zero it is added
      // to the collector's failed frames, which PipelineStatsAction reads and resets.
      val f = decodeFailures
      if (f > 0) {
        w.addFailedFrames(f)
      }
      w.endFrame()
      frameData.setStillImage(false)
    }
  }

  /**
   * Makes the offscreen context current for streaming; onStreamStop releases it.
   */
  override fun onStreamStart() {
    Timber.d("onStreamStart()")
    offscreenSurface.makeCurrent()
  }

  override fun onStreamStop(error: Int) {
    Timber.d("onStreamStop()")
    offscreenSurface.releaseCurrent()
    // A non-zero error is reported as a UVCException on the main thread; zero reports nothing.
    if (error != 0) {
      scope.launch(Dispatchers.Main) {
        errorHandler?.onError(UVCException("Video streaming failed", error))
      }
    }
  }

  /**
   * Scales the main surface so the whole video fits the view. Example: halfWidth 960 and
   * halfHeight 540 give 1920x1080, and in a 1080x1920 view max(1920/1080, 1080/1920) is about
   * 1.78. A zero-sized video or a zero view dimension gives 1.
   */
  override fun pause() {
    val w = getGlSurface()
    if (w != null) {
      val viewport = w.transform.viewport

      val width = viewport.halfWidth * 2
      val height = viewport.halfHeight * 2

      val viewWidth = viewport.viewWidth
      val viewHeight = viewport.viewHeight

      val scale = if (width == 0f && height == 0f) 1f
          else if (viewWidth == 0f || viewHeight == 0f) 1f
          else max(width / viewWidth, height / viewHeight)

      setScale(scale)
      w.requestRender()
    }
  }

  /**
   * Returns the main surface to scale 1 and redraws it.
   */
  override fun resume() {
    setScale(1f)
    getGlSurface()?.requestRender()
  }

    override fun getScale(): Float {

        return scale2
    }

    /**
     * Stores the value, then animates the main surface's scale spring toward it. Without a main
     * surface only the stored value changes.
     */
    override fun setScale(value: Float) {
        scale2 = value
        val w = getGlSurface()
        if (w != null) {
            val u = w.transform
            Timber.d("scale() $value")
            u.scaleSpring.animateToFinalPosition(value)
        }
    }

  /**
   * Adds the drag to the target offset, clamped per axis to plus or minus maxOffset, and cancels
   * flings so the springs take over. Example: limX 100, offset.x 90 and dx 30 give 100. Pan is
   * clamped to the same range and the spring bounds are reset before the springs animate to the
   * new offset.
   */
  override fun setOffset(dx: Float, dy: Float) {
    val w = getGlSurface()
    if (w != null) {
      val u = w.transform
      val limX = u.maxOffsetX()
      val limY = u.maxOffsetY()
      u.flingX.cancel()
      u.flingY.cancel()
      u.offset.x = (u.offset.x + dx).coerceIn(-limX, limX)
      u.offset.y = (u.offset.y + dy).coerceIn(-limY, limY)
      u.viewport.panX = u.viewport.panX.coerceIn(-limX, limX)
      u.viewport.panY = u.viewport.panY.coerceIn(-limY, limY)
      u.springX.setMinValue(-limX)
      u.springX.setMaxValue(limX)
      u.springX.animateToFinalPosition(u.offset.x)
      u.springY.setMinValue(-limY)
      u.springY.setMaxValue(limY)
      u.springY.animateToFinalPosition(u.offset.y)
    }
  }

  /**
   * Returns the first SurfaceRenderer in the list. Pan, fling, scale and pause act on it alone,
   * and a null result makes them do nothing.
   */
  fun getGlSurface(): GlSurfaceBase? {
    return surfaces.firstOrNull { it is SurfaceRenderer }
  }

  /**
   * configure fills a fresh Bundle. Type 1 reads GRID_TYPE for the first SurfaceRenderer and type
   * 4 reads WAVEFORM_TYPE for the first WaveformGpu, and the change is posted to that surface's
   * render thread. A missing key or surface, or any other type, does nothing.
   */
  override fun updateParams(type: Int, configure: (Bundle) -> Unit) {
    if (type == 1) {
      val vs = surfaces.firstOrNull { it is SurfaceRenderer } as SurfaceRenderer?
      val bundle = Bundle()
      configure.invoke(bundle)
      val grid = bundle.getSerializable("GRID_TYPE") as QuadRenderer.CropMode?
      if (grid != null && vs != null) {
        vs.requireHandler().post { vs.setGridType(grid) }
      }
    } else if (type == 4) {
      val vs = surfaces.firstOrNull { it is WaveformGpu } as WaveformGpu?
      val bundle = Bundle()
      configure.invoke(bundle)
      val waveform = bundle.getSerializable("WAVEFORM_TYPE") as WaveformType?
      if (waveform != null && vs != null) {
        vs.requireHandler().post { vs.setWaveformType(waveform) }
      }
    }
  }

  /**
   * Replaces the current decoder with the bitmap decoder for the same size and gives every surface
   * its factory. It sets flag 1 on the index, the flag startStream's MJPEG branch uses to choose
   * this decoder. Does nothing without a stream.
   */
  fun switchToSoftwareDecoder() {
    Timber.w("Switching to SW JPEG decoder!")

    stream?.let { current ->

      frameDecoder?.release()
      val h = BitmapFrameRenderer(current.width, current.height, current.index or 1).also { frameDecoder = it }
      for (it in surfaces) {
        it.setRendererFactory(h.rendererFactory())
      }
      // persist the choice in the device configuration
      current.device.loadConfig()
          .map { it.apply { mjpegOptions = mjpegOptions or 1 } }
          .toObservable()
          .subscribe(ConfigDatabase.getInstance().configs().observeState())

      Firebase.analytics.logEvent("auto_switch_jpeg_sw", null)
    }
  }

  /**
   * Base for every decoder: uploadFrame puts a frame into GL, and rendererFactory tells the
   * surfaces how to draw it.
   */
  abstract inner class StreamDecoder : VideoStreamReader.FrameProcessor {

    abstract fun rendererFactory(): FrameRendererFactory

    /**
     * Returns null for an invalid texture. Otherwise it compiles a ShaderRenderer at once so any
     * failure shows here. A GLException or IllegalArgumentException clears pending GL errors,
     * releases the shader and falls back to CompatRenderer, and the GLException path also logs
     * which external-image extensions exist. frameTex is closed on every path through the try,
     * success included.
     */
    fun createRenderer(context: Context, frameTex: GlTexture): IFrameRenderer? {
      if (frameTex.valid) {
        val shader = ShaderRenderer(context, frameTex)
        var renderer: IFrameRenderer = shader
        try {
          shader.compile() // trigger compile
        } catch (e: GLException) {
          GlErrors.clearErrors()
          val extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS)
          val extensionList = ArrayList<String>()
          if (extensions.contains("GL_OES_EGL_image_external")) {
            extensionList.add("GL_OES_EGL_image_external")
          }
          if (extensions.contains("GL_OES_EGL_image_external_essl3")) {
            extensionList.add("GL_OES_EGL_image_external_essl3")
          }
          val logger = Timber.asTree()
          Timber.tag("GL")
          logger.i("i.extensions : %s", extensionList)
          logger.e(Exception("Fallback to compat shader!", e))
          shader.release()
          renderer = CompatRenderer(context, frameTex)
        } catch (e: IllegalArgumentException) {
          GlErrors.clearErrors()
          Timber.e(Exception("Fallback to compat shader!"))
          shader.release()
          renderer = CompatRenderer(context, frameTex)
        } finally {
          frameTex.close()
        }
        return renderer
      }
      return null
    }
  }

  /**
   * Decodes through FrameBuffer.toBitmap into one reusable ARGB_8888 bitmap of the stream size,
   * then copies it into a single-level RGBA8 texture allocated once. The bitmap and texture sizes
   * must match for texSubImage2D.
   */
  inner class BitmapFrameRenderer(width: Int, height: Int, val flags: Int) : FrameRenderer() {

    val bitmap: Bitmap

    init {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      texture.bind()
      GLES30.glTexStorage2D(texture.target, 1, GL_RGBA8, width, height)
      GlErrors.checkGlError("glTexStorage2D")
    }

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      // frames of size 4 are skipped
      if (frameSize == 4) {
        return
      }
      // A false result from toBitmap becomes ImageDecodeException, which onFrameUpdate counts
      // toward the decode limit.
      if (frameData.toBitmap(bitmap, flags)) {
        GLUtils.texSubImage2D(GL_TEXTURE_2D, 0, 0, 0, bitmap)
        GlErrors.checkGlError("texSubImage2D")
        GLES20.glFlush()
      } else {
        throw ImageDecodeException()
      }
    }
  }

  /**
   * Decodes each JPEG with BitmapFactory. inMutable lets each decoded bitmap be reused as inBitmap
   * for the next frame; the first frame, with bitmap still null, allocates a fresh one.
   */
  inner class JpegFrameRenderer(width: Int, height: Int) : FrameRenderer() {

    var bitmap: Bitmap? = null
    val options: BitmapFactory.Options

    init {
      options = BitmapFactory.Options()
      options.inMutable = true
      texture.bind()
      GLES30.glTexStorage2D(texture.target, 1, GL_RGBA8, width, height)
      GlErrors.checkGlError("glTexStorage2D ${width}x${height}")
    }

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      // frames of size 4 are skipped
      if (frameSize == 4) {
        return
      }
      options.inBitmap = bitmap
      // Any exception from decoding, and a null result below, become ImageDecodeException. They
      // then count as decode failures and can trigger the switch to the bitmap decoder.
      val decoded = try {
        BitmapFactory.decodeByteArray(frameData.toArray(), 0, frameSize, options).also { bitmap = it }
      } catch (e: Exception) {
        throw ImageDecodeException()
      }
      if (decoded != null) {
        GLUtils.texSubImage2D(GL_TEXTURE_2D, 0, 0, 0, decoded)
        GlErrors.checkGlError("texSubImage2D")
        GLES20.glFlush()
      } else {
        throw ImageDecodeException()
      }
    }
  }

  /**
   * Uploads through FrameBuffer directly into the texture handle, with no Bitmap step;
   * RgbFrameRenderer does the same with its pixel format.
   */
  inner class Y8FrameRenderer : FrameRenderer() {
    init {
      texture.bind()
    }

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      frameData.uploadY8ToTexture(texture.handle)
      GLES20.glFlush()
    }
  }

  /**
   * Converts packed YUV with a PackedYuvConverter built with true as its last argument, where
   * Yuy2FrameRenderer passes false. The two also draw through different factories.
   */
  inner class UyvyFrameRenderer(width: Int, height: Int, matrix: Int) : StreamDecoder() {

    val converter = PackedYuvConverter(this@VideoStreamRenderer.context, width, height, matrix, true)

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      converter.bind()
      converter.convert(frameData)
      GLES20.glFlush()
    }

    override fun rendererFactory(): FrameRendererFactory {
      return ScopeRenderer2(this, 1)
    }

    override fun release() {
      converter.release()
    }
  }

  inner class Yuy2FrameRenderer(width: Int, height: Int, matrix: Int) : StreamDecoder() {

    val converter = PackedYuvConverter(this@VideoStreamRenderer.context, width, height, matrix, false)

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      converter.bind()
      converter.convert(frameData)
      GLES20.glFlush()
    }

    override fun rendererFactory(): FrameRendererFactory {
      return ScopeRenderer(this, 1)
    }

    override fun release() {
      converter.release()
    }
  }

  inner class I420FrameRenderer(width: Int, height: Int, matrix: Int) : StreamDecoder() {

    val pipeline = YuvPipeline(this@VideoStreamRenderer.context, width, height, matrix)

    /**
     * Draws the three planes into the pipeline's framebuffer. It uploads the Y, U and V textures,
     * binds them to units 0, 1 and 2 for the program and draws the quad. It then unbinds the
     * framebuffer and resets the active unit to 0 for later GL calls.
     */
    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      val p = pipeline
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, p.framebuffer.handle)
      GlErrors.checkGlError("glBindFramebuffer")
      p.program.use()
      frameData.uploadToTextures(p.yTexture.handle, p.uTexture.handle, p.vTexture.handle)
      GlErrors.checkGlError("uploadToTextures")
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
      p.yTexture.bind()
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
      p.uTexture.bind()
      GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
      p.vTexture.bind()
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, p.vertices.vertexCount)
      GlErrors.checkGlError("glDrawArrays")
      p.framebuffer.unbind()
      GLES20.glFlush()
    }

    override fun rendererFactory(): FrameRendererFactory {
      return TextureFrameRenderer(this, 0)
    }

    /**
     * Frees the program, the three plane textures, the framebuffer and its output texture.
     */
    override fun release() {
      val p = pipeline
      p.program.release()
      p.yTexture.close()
      p.uTexture.close()
      p.vTexture.close()
      p.framebuffer.close()
      p.outputTexture.close()
    }
  }

  /**
   * Uploads through a PlaneConverter of the stream size. Nv12FrameRenderer is the same but draws
   * through ScopeRenderer2.
   */
  inner class Nv21FrameRenderer(width: Int, height: Int, val matrix: Int) : StreamDecoder() {

    val converter = PlaneConverter(width, height)

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      converter.upload(frameData)
      GLES20.glFlush()
    }

    override fun rendererFactory(): FrameRendererFactory {
      return ScopeRenderer(this, 0)
    }

    override fun release() {
      converter.release()
    }
  }

  inner class Nv12FrameRenderer(width: Int, height: Int, val matrix: Int) : StreamDecoder() {

    val converter = PlaneConverter(width, height)

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      converter.upload(frameData)
      GLES20.glFlush()
    }

    override fun rendererFactory(): FrameRendererFactory {
      return ScopeRenderer2(this, 0)
    }

    override fun release() {
      converter.release()
    }
  }

  inner class RgbFrameRenderer(val pixelFormat: Int) : FrameRenderer() {
    init {
      texture.bind()
    }

    override fun uploadFrame(frameData: FrameBuffer, frameSize: Int) {
      frameData.uploadRGBToTexture(texture.handle, pixelFormat)
      GLES20.glFlush()
    }
  }

  /**
   * Base for decoders that fill a single 2D texture, which the default factory draws and release
   * closes.
   */
  abstract inner class FrameRenderer : StreamDecoder() {

    val texture = GlTexture(GL_TEXTURE_2D)

    override fun rendererFactory(): FrameRendererFactory {
      return TextureFrameRenderer(this, 1)
    }

    override fun release() {
      texture.close()
    }
  }
}
