/*
 * Wraps one MediaRecorder that encodes a surface-fed video stream, with optional audio, into a
 * series of clip files. The companion create reads preferences, builds the instance and fixes the
 * video bitrate. Construction prepares the first file. start2 prepares the recorder and hands its
 * input surface to surfaceCallback, and stop2 either finalises the clip or discards it. restart2
 * chains stop2, a reset and prepareOutput onto a new numbered file, then starts again; the info
 * listener also triggers it when the maximum duration is reached. prepareOutput must run after
 * every reset and before start2.
 */
package app.camera

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Build
import android.view.Surface
import app.camera.settings.AppPreferences
import logging.AppLog
import pl.seltavan.config.AudioCodec
import pl.seltavan.config.VideoCodec
import pl.seltavan.dvr.NoFreeSpaceException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * filename is a base name without extension; config.fileExtension is appended to it, and restart2
 * adds a numeric suffix.
 */
class DvrRecorder(
  val context: Context,
  val config: VideoCodec,
  val width: Int, val height: Int, val frameRate: Int,
  val audioSource: AudioConfig,
  val storage: StoragePath,
  val filename: String,
  val eventListener: RecorderEventListener,
) {

  interface SurfaceCallback {
    fun onSurfaceCreated(surface: Surface)
    fun onSurfaceDestroyed(surface: Surface)
  }

  interface RecorderEventListener

  /**
   * A single MediaRecorder is reused for every clip: restart2 resets it instead of creating a new
   * one, and init releases it if the first prepare fails.
   */
  private val recorder = MediaRecorder()

  /**
   * Holds every file passed to prepareOutput, in order. Its size numbers the next clip in
   * restart2, and stop2 drops and deletes the last entry when a clip fails.
   */
  private val fileHistory = mutableListOf<MediaFile>()
  private val pendingTargets = mutableListOf<MediaFile>()
  /**
   * The output opened for the clip being recorded now; stop2 closes it and, on success, requests a
   * media scan.
   */
  private var currentFile: RecordingOutput? = null
  private var previousFile: RecordingOutput? = null
  private var startTimeMillis = 0L
  private var videoBitrate = 0

  /**
   * Guards start2 and stop2 so repeated calls do nothing; it is set before prepare and cleared
   * before stop.
   */
  var recording = false
  /**
   * Lazy because MediaRecorder only provides its input surface after prepare. start2 replaces it
   * with a fresh lazy on each prepare, and stop2 releases it only if it was actually obtained.
   */
  var surface: Lazy<Surface>
  var surfaceCallback: SurfaceCallback? = null

  init {
    try {
      // Prepares the first clip under the plain base name. If there is not enough space, the
      // recorder is released before rethrowing, because the caller never receives an instance it
      // could release.
      prepareOutput(MediaFile.create(context, storage, filename + config.fileExtension, 3))
    } catch (e: NoFreeSpaceException) {
      recorder.release()
      throw e
    }
    surface = lazy { recorder.surface }
  }

  /**
   * Rolls over to a new clip. stop2 finalises the current file, and reset returns MediaRecorder to
   * its initial state so prepareOutput can configure it again. The suffix comes from
   * fileHistory.size: after one clip, the next name is base_1 plus the extension.
   */
  fun restart2() {
    AppLog.debug("restart()")
    stop2()
    recorder.reset()
    prepareOutput(MediaFile.create(context, storage, "${filename}_${fileHistory.size}${config.fileExtension}", 3))
    start2()
  }

  /**
   * Configures the recorder for one file in the order MediaRecorder requires: sources, then output
   * format, then encoders, size and rates, then the output file, listeners and size cap. Throws
   * NoFreeSpaceException, after closing the opened output, when less than the reserve is free.
   */
  private fun prepareOutput(file: MediaFile) {

    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)

    if (audioSource is SimpleAudioConfig) {
      recorder.setAudioSource(audioSource.audioSource)
      // On API 28+ with the default source, routes capture to the first USB input device; when
      // findBusDevice returns null, the system chooses the device.
      if (Build.VERSION.SDK_INT >= 28 && audioSource.internalAudioSource == MediaRecorder.AudioSource.DEFAULT) {
        recorder.preferredDevice = findBusDevice(context)
      }
    }

    // The capability checks only report mismatches; the recorder is configured with the requested
    // size and rate either way.
    val capabilities = config.findCodecCapabilities()
    when (val caps2 = capabilities.videoCapabilities) {
      null                                                    -> Unit
      else -> if (!caps2.isSizeSupported(width, height)) {
        AppLog.report(Exception("DVR size not supported: ${width}x$height, widths=${caps2.supportedWidths}, heights=${caps2.supportedHeights}, wAlign=${caps2.widthAlignment}, hAlign=${caps2.heightAlignment}"))
      } else if (!caps2.areSizeAndRateSupported(width, height, frameRate.toDouble())) {
        AppLog.report(Exception("DVR fps not supported: ${width}x$height@$frameRate, rates=${caps2.supportedFrameRates}, achievable=${caps2.getAchievableFrameRatesFor(width, height)}"))
      }
    }

    // HEVC falls back to H.264 below API 24, where MediaRecorder has no HEVC encoder constant; VP8
    // requires the WebM container.
    when (config.mimeType) {
      MediaFormat.MIMETYPE_VIDEO_AVC  -> {
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
      }
      MediaFormat.MIMETYPE_VIDEO_HEVC -> {
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        if (Build.VERSION.SDK_INT >= 24) {
          recorder.setVideoEncoder(MediaRecorder.VideoEncoder.HEVC)
        } else {
          recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        }
      }
      MediaFormat.MIMETYPE_VIDEO_VP8  -> {
        recorder.setOutputFormat(MediaRecorder.OutputFormat.WEBM)
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.VP8)
      }
    }

    recorder.setVideoFrameRate(frameRate)
    recorder.setVideoSize(width, height)
    // Zero on the call from init, because create sets the bitrate afterwards; later restarts reuse
    // the value that create stored.
    if (videoBitrate > 0) recorder.setVideoEncodingBitRate(videoBitrate)

    if (audioSource is SimpleAudioConfig) {
      when (audioSource.audioCodec.mimeType) {
        MediaFormat.MIMETYPE_AUDIO_VORBIS -> recorder.setAudioEncoder(MediaRecorder.AudioEncoder.VORBIS)
        MediaFormat.MIMETYPE_AUDIO_AAC    -> recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
      }
      // Audio is fixed at stereo, 48 kHz and 128 kbps, whichever codec is chosen.
      recorder.setAudioChannels(2)
      recorder.setAudioSamplingRate(48000)
      recorder.setAudioEncodingBitRate(128_000)
    }

    // Added to the history before opening, so stop2 can later remove and delete a failed clip.
    fileHistory += file
    currentFile = file.open().also {
      recorder.setOutputFile(it.fileDescriptor)
    }

    recorder.setOnErrorListener(RecorderErrorLogger)
    if (Build.VERSION.SDK_INT >= 26) {
      // On API 26+, reaching the maximum duration rolls over to a new file from inside the
      // listener. An IOException while preparing the new file is reported, and recording remains
      // stopped because stop2 has already run.
      recorder.setOnInfoListener { _, what, _ ->
        AppLog.debug("onInfo: %d", what)
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILE_DURATION_REACHED) try {
          restart2()
        } catch (e: IOException) {
          AppLog.report(e)
        }
      }
    } else {
      recorder.setOnInfoListener { _, what, _ ->
        AppLog.debug("onInfo: %d", what)
      }
    }

    // Caps the file so that 50 MiB stays free. With 1 GiB (1,073,741,824 bytes) available, the
    // limit is 1,021,313,024 bytes. A null StatFs skips the cap.
    val targetStatFs = file.statFs()
    if (targetStatFs != null) {
      val freeBytes = targetStatFs.availableBytes
      val minFreeBytes = (50 * 1024 * 1024).toLong()
      val maxFileSizeBytes = freeBytes - minFreeBytes
      if (maxFileSizeBytes <= 0) {
        currentFile?.close()
        throw NoFreeSpaceException("No free space left in the device storage")
      }
      recorder.setMaxFileSize(maxFileSizeBytes)
    }
  }

  fun start2() {
    if (recording) return

    // The label is used only in the log line: internal for the primary or an unresolved volume on
    // API 24+, external otherwise and on older releases.
    val location = if (Build.VERSION.SDK_INT >= 24) {
      val volume = storage.findVolume(context)
      when {
        volume == null -> {
          "internal"
        }
        volume.isPrimary -> {
          "internal"
        }
        else -> {
          "external"
        }
      }
    } else {
      "external"
    }

    AppLog.debug("start($location): %s %dx%d@%d", config.mimeType, width, height, frameRate)
    recording = true
    // prepare must come before reading the surface and before start. The callback receives the
    // surface before start so frames can flow once encoding begins; surface.value is evaluated
    // only when a callback is set.
    recorder.prepare()
    surface = lazy { recorder.surface }
    surfaceCallback?.onSurfaceCreated(surface.value)
    recorder.start()
    startTimeMillis = System.currentTimeMillis()
  }

  /**
   * Reports the surface as gone before stopping so the producer stops drawing into it. On success
   * the file is closed and scanned. Any exception is treated as a clip with no valid data: its
   * output is closed, and its file is removed from history and deleted.
   */
  fun stop2() {
    if (!recording) return
    recording = false
    AppLog.debug("stop()")

    try {
      surfaceCallback?.onSurfaceDestroyed(surface.value)
      recorder.stop()
      currentFile.let {
        it?.close()
        it?.scanMedia()
      }
    } catch (e: Exception) {
      // No valid data was written to the output file.
      if (Build.VERSION.SDK_INT >= 26) {
        // On API 26+, the recorder metrics distinguish an empty clip (duration present and equal
        // to 0) from other failures, which are logged together with the metrics.
        val metrics = recorder.metrics
        val existsDuration = metrics.containsKey(MediaRecorder.MetricsConstants.DURATION)
        val duration = metrics.getLong(MediaRecorder.MetricsConstants.DURATION, -1L)
        if (existsDuration && duration == 0L) {
          // nothing has been recorded
          AppLog.warn("Nothing recorded. Deleting last file from %d", fileHistory.size)
        } else {
          AppLog.error(e, "Possibly nothing recorded. (video%s) %s", if (audioSource is SimpleAudioConfig) "+audio" else "", metrics)
        }
      } else {
        AppLog.error(e, "Possibly nothing recorded. (video%s)", if (audioSource is SimpleAudioConfig) "+audio" else "")
      }
      currentFile.let {
        it?.close()
        fileHistory.removeLastOrNull()?.delete()
      }
    } finally {
      // Runs on both paths; the next prepare obtains a new surface.
      if (surface.isInitialized()) surface.value.release()
    }
  }

  /**
   * Returns the first input device whose type is USB, or null when none is attached; it throws if
   * AudioManager is unavailable.
   */
  fun findBusDevice(context: Context): AudioDeviceInfo? {
    val audioManager = context.getSystemService(AudioManager::class.java)!!
    val devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
    for (item in devices) {
      when (item.type) {
        AudioDeviceInfo.TYPE_USB_DEVICE -> return item
        else                            -> Unit
      }
    }
    return null
  }

  companion object {
    val NONE: DvrRecorder? = null
    /**
     * Timestamp pattern for clip names; Locale.US keeps the digits ASCII.
     */
    private val FILE_NAME_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

    /**
     * Builds a recorder from preferences. Audio is included only when enabled. The codec is
     * matched by MIME type and an unmatched value throws, while unknown source names fall back to
     * DEFAULT.
     */
    fun create(context: Context, width: Int, height: Int, frameRate: Int, preferences: AppPreferences, eventListener: RecorderEventListener): DvrRecorder {
      val videoCodec = preferences.videoCodec
      val filename = "DvrClip_" + FILE_NAME_FORMAT.format(Date())

      val audio = if (preferences.isAudioRecordEnabled) {
        val audioCodecName = preferences.prefs.getString("pref_audio_codec", MediaFormat.MIMETYPE_AUDIO_AAC)

        val codec = AudioCodec.values().firstOrNull { it.mimeType == audioCodecName }!!

        val audioSourceName = preferences.prefs.getString("pref_audio_source", "default")!!
        val audioSource = when (audioSourceName) {
          "default"  -> MediaRecorder.AudioSource.DEFAULT
          "default2" -> 100
          "mic"      -> MediaRecorder.AudioSource.MIC
          "camcoder" -> MediaRecorder.AudioSource.CAMCORDER
          else       -> MediaRecorder.AudioSource.DEFAULT
        }

        SimpleAudioConfig(codec, audioSource)
      } else {
        NoAudioSource
      }

      val storage: StoragePath = preferences.getSaveLocation(2)
      val recorder = DvrRecorder(context, videoCodec, width, height, frameRate, audio, storage, filename, eventListener)

      // A stored bitrate of 0 means automatic: width × 2 × height, so 1920×1080 gives 4,147,200
      // bps. Either value is then clamped to the codec's supported range when one is known.
      var bitrate = preferences.prefs.getInt("pref_video_bitrate", 0)
      val codecCapabilities = recorder.config.findCodecCapabilities()
      if (bitrate == 0) {
        bitrate = recorder.width * 2 * recorder.height
        if (codecCapabilities.videoCapabilities != null) {
          val clamped = codecCapabilities.videoCapabilities.bitrateRange?.clamp(bitrate)
          if (clamped != null && clamped != bitrate) {
            bitrate = clamped
          }
        }
      } else {
        if (codecCapabilities.videoCapabilities != null) {
          val clamped = codecCapabilities.videoCapabilities.bitrateRange?.clamp(bitrate)
          if (clamped != null && clamped != bitrate) {
            bitrate = clamped
          }
        }
      }

      AppLog.debug("DVR Bitrate = %,d", bitrate)
      // Stored for later prepareOutput calls and also applied now, because the constructor's
      // prepare ran before the bitrate was known; prepare has not been called yet, so the setter
      // is still accepted.
      recorder.videoBitrate = bitrate
      recorder.recorder.setVideoEncodingBitRate(bitrate)
      return recorder
    }
  }
}
