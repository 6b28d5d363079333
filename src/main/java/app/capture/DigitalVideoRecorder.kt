/*
 * Encodes video drawn onto a codec input surface, plus audio PCM read from a pipe when withAudio
 * is set, and muxes both into segment files that roll over once a byte limit is reached.
 * prepareVideo opens the first muxer through createMuxer and configures the video encoder; with
 * audio it also creates the pipe and hands its write end to the listener. Each codec callback adds
 * its track when its output format arrives and counts pendingTrackCount down; the muxer starts
 * only at zero, and samples are dropped until then. stop and finish tear things down on handler.
 */
package app.capture

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.ParcelFileDescriptor
import android.util.Range
import android.view.Surface
import app.camera.settings.VideoCodec
import app.usb.AudioRouter
import app.util.FpsFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.MaybeSubject
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import pl.seltavan.dvr.NoFreeSpaceException
import pl.seltavan.jni.AudioStreamInfo
import timber.log.Timber
import util.VideoProfiler
import util.hasFlag
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds

/**
 * Records encoder output from an input surface, plus audio read from a pipe when withAudio is true,
 * into one or more muxer files. A new file starts each time the byte limit is passed. Codec
 * callbacks run on handler.
 */
class DigitalVideoRecorder(
    internal val context: Context,
    override val videoCodec: VideoCodec,
    private val width: Int,
    private val height: Int,
    internal val frameRate: Int,
    private val bitrate: Int,
    override val withAudio: Boolean,
    override val storagePath: StoragePath,
    internal val filename: String,
    internal val listener: Session.EventListener
) : Session {

    companion object {
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

        /**
         * Must run before either encoder is started, because it sets the video callback,
         * configures the encoder and sets pendingTrackCount to the number of tracks the muxer
         * waits for; the returned Maybe completes empty without audio and otherwise is driven by
         * AudioPipeSubscriber.
         */
        fun prepareVideo(
            recorder: DigitalVideoRecorder,
            output: OutputTarget
        ): Maybe<AudioRouter.StreamHandle> {
            // Runs first so that a NoFreeSpaceException from createMuxer aborts preparation before
            // any codec is configured.
            val mediaMuxer = recorder.createMuxer(output)
            recorder.muxer = mediaMuxer

            val videoCodecCapabilities = recorder.videoCodec.getCodecCapabilities().videoCapabilities
            // Rounds up to the next multiple of the codec's alignment, e.g. width 1922 with
            // alignment 16 gives (1922 + 15) / 16 * 16 = 1936.
            val alignedWidth = videoCodecCapabilities.widthAlignment.let {
                (recorder.width + it - 1) / it * it
            }
            val alignedHeight = videoCodecCapabilities.heightAlignment.let {
                (recorder.height + it - 1) / it * it
            }
            if (alignedWidth != recorder.width || alignedHeight != recorder.height) {
                Timber.w(
                    "DVR alignment mismatch: ${recorder.width}x${recorder.height} -> ${alignedWidth}x${alignedHeight}"
                )
            }
            val widths = videoCodecCapabilities.supportedWidths
            val heights = videoCodecCapabilities.supportedHeights
            val widthAlignment = videoCodecCapabilities.widthAlignment
            val heightAlignment = videoCodecCapabilities.heightAlignment
            // Unsupported sizes and rates are only logged; configuration continues with the
            // aligned size regardless.
            if (!videoCodecCapabilities.isSizeSupported(alignedWidth, alignedHeight)) {
                Timber.w(
                    "DVR size not supported: ${alignedWidth}x${alignedHeight}, widths=$widths, heights=$heights, wAlign=$widthAlignment, hAlign=$heightAlignment"
                )
            } else {
                // The same expression feeds KEY_FRAME_RATE below, e.g. frameRate 400000 gives
                // 10,000,000 / 400000 = 25; a zero frameRate yields 0 instead of dividing by zero.
                val secondUs = if (recorder.frameRate == 0) 0f else (1_000_000f * 10) / recorder.frameRate
                if (!videoCodecCapabilities.areSizeAndRateSupported(alignedWidth, alignedHeight, secondUs.toDouble())) {
                    val achievable = videoCodecCapabilities.getAchievableFrameRatesFor(alignedWidth, alignedHeight)
                    val rates = videoCodecCapabilities.supportedFrameRates
                    Timber.w(
                        "DVR fps not supported: ${alignedWidth}x${alignedHeight}@${FpsFormatter.formatFps(recorder.frameRate)}, rates=$rates, achievable=$achievable"
                    )
                }
            }

            val videoMediaFormat =
                MediaFormat.createVideoFormat(recorder.videoCodec.mimeType, alignedWidth, alignedHeight)
            videoMediaFormat.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )

            videoMediaFormat.setInteger(
                MediaFormat.KEY_FRAME_RATE,
                if (recorder.frameRate == 0) 0 else
                    (1_000_000f * 10 / recorder.frameRate).roundToInt()
            )

            val capabilities = recorder.videoCodec.getCodecCapabilities()
            // With no configured bitrate it uses width * 4 * height, e.g. 1920x1080 gives
            // 8,294,400, then clamps that into the encoder's bitrate range; without video
            // capabilities the value is kept unclamped.
            val bitRate = capabilities.videoCapabilities.let { capabilities1 ->
                val originalBitRate = if (recorder.bitrate != 0) recorder.bitrate else recorder.width * 4 * recorder.height
                capabilities1?.bitrateRange?.clamp(originalBitRate) ?: originalBitRate
            }
            videoMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)

            // The value 1 asks for a key frame about every second, which bounds how long a segment
            // can overrun maxBytes before the next key frame lets it roll over.
            videoMediaFormat.setInteger(
                MediaFormat.KEY_I_FRAME_INTERVAL,
                1,
            )

            // MediaCodec needs the callback set before configure for asynchronous mode, so
            // callbacks arrive on handler.
            recorder.videoEncoder.setCallback(recorder.videoCallback, recorder.handler)
            Timber.d("configure video request: %s", videoMediaFormat)

            recorder.videoEncoder.configure(
                videoMediaFormat,
                null,
                null,
                MediaCodec.CONFIGURE_FLAG_ENCODE
            )
            Timber.d("configured video input format: %s", recorder.videoEncoder.inputFormat)
            // The surface can only be created after configure and before the encoder starts; stop
            // and finish both expect it to be set.
            recorder.inputSurface = recorder.videoEncoder.createInputSurface()
            // Counts the video track; the muxer is started by whichever callback brings this
            // counter back to zero.
            recorder.pendingTrackCount++

            val promise = MaybeSubject.create<AudioRouter.StreamHandle>()

            if (recorder.withAudio) {
                recorder.audioPipes = ParcelFileDescriptor.createPipe()
                // The write end goes to the listener's audio source, while the read end stays with
                // this recorder, and stop closes the two ends separately.
                val observable = recorder.listener.openAudioSource(recorder.audioPipes[1])
                    .observeOn(AndroidSchedulers.from(recorder.handlerThread.looper))
                // Counts the audio track, so the muxer waits for both format changes before
                // starting.
                recorder.pendingTrackCount++

                val encoderCapabilities =
                    VideoProfiler.selectCodec(recorder.videoCodec.audioMimeType)
                        ?.getCapabilitiesForType(recorder.videoCodec.audioMimeType)
                encoderCapabilities?.audioCapabilities?.let { audioCaps ->
                    val channelCountRange =
                        if (Build.VERSION.SDK_INT >= 31) {
                            // minInputChannelCount exists only from API 31, so older releases
                            // assume a minimum of one channel; these values are only logged.
                            Range.create(audioCaps.minInputChannelCount, audioCaps.maxInputChannelCount)
                        } else {
                            Range.create(1, audioCaps.maxInputChannelCount)
                        }
                    Timber.d(
                        "AudioCaps: bitrates=%s channels=%s, sampleRates=%s",
                        audioCaps.bitrateRange,
                        channelCountRange,
                        Arrays.toString(audioCaps.supportedSampleRates)
                    )
                } ?: Timber.w("Audio Encoder capabilities are null")
                // Subscription errors are forwarded into the returned Maybe; the subscription is
                // kept so stop can dispose it.
                recorder.pipeSubscription = observable
                    .subscribe(AudioPipeSubscriber(recorder, promise), { error -> promise.onError(error) })
            } else {
                promise.onComplete()
            }
            return promise
        }
    }

    /**
     * Started at construction, so every recorder owns a running thread until finish calls
     * quitSafely; its uncaught exceptions go to RecorderExceptionHandler.
     */
    internal val handlerThread = HandlerThread("DVR2").apply {
        uncaughtExceptionHandler = RecorderExceptionHandler(this@DigitalVideoRecorder)
        start()
    }

    /**
     * createMuxer overwrites this whenever the target reports file-system stats; otherwise it
     * keeps its previous value.
     */
    private var maxBytes = 4242538495L
    /**
     * Number of tracks still awaiting their output format; samples are written only while it is
     * zero.
     */
    private var pendingTrackCount = 0
    private var muxerStarted = false
    /**
     * Every target handed to createMuxer, in order; its size also numbers the rolled-over file
     * names.
     */
    private val segments = mutableListOf<OutputTarget>()
    /**
     * Counts encoded bytes of both tracks in the current segment and resets when a new muxer
     * starts.
     */
    private var bytesWritten = 0L
    override val constantFrameRate: Boolean
        get() = true

    internal val handler: Handler by lazy(HandlerFactory(this))
    internal val videoEncoder: MediaCodec by lazy(VideoEncoderFactory(this))
    internal val audioEncoder: MediaCodec? by lazy(AudioEncoderFactory(withAudio, this))
    private var muxer: MediaMuxer? = null
    internal var inputSurface: Surface? = null
    internal lateinit var audioHandler: AudioCodecCallback
    internal var audioPipes: Array<ParcelFileDescriptor> = arrayOf()
    private val videoCallback = VideoCodecCallback()
    private var pipeSubscription: Disposable? = null
    internal var currentOutput: OutputHandle? = null
    var startTimeMillis = 0L

    override fun getStartTime(): Long {
        return this.startTimeMillis
    }

    /**
     * True only between the muxer start in a format callback and the muxer stop in stop; it stays
     * true across segment rollovers.
     */
    override fun isRecording(): Boolean {
        return muxerStarted
    }

    override fun getOutputUris(): List<Uri> = segments.map { it.uri }

    override suspend fun prepare() = startRecordingCoroutine(this)

    /**
     * Releases codecs, muxer and surface on the handler thread so they do not race the codec
     * callbacks; failures are only logged, and the thread is quit afterwards either way.
     */
    override suspend fun finish() {
        Timber.i("release()")
        try {
            withContext(this.handler.asCoroutineDispatcher()) {
                Timber.i("Handler.release()")
                audioEncoder?.release()
                videoEncoder.release()
                muxer?.release()
                inputSurface?.release()
            }
        } catch (e: Exception) {
            Timber.e(e, "ignored exception")
        }
        handlerThread.quitSafely()
    }

    /**
     * Closing the write end of the pipe first lets the audio reader see end of stream and queue an
     * EOS buffer.
     */
    override suspend fun stop() {
        Timber.d(
            "DVR2.stop(): %s",
            (System.currentTimeMillis() - startTimeMillis).milliseconds.toComponents { hours, minutes, seconds, _ ->
                "$hours:$minutes:$seconds"
            }
        )
        Timber.i("Close audio write pipe..")
        audioPipes.getOrNull(1)?.close()
        pipeSubscription?.dispose()
        try {
            Timber.i("Cleanup video surface..")
            // The !! throws if prepareVideo never created the surface; the catch below reports
            // that to the listener like any other failure.
            listener.onSurfaceDestroyed(this, inputSurface!!)
            withContext(this.handler.asCoroutineDispatcher()) {
                Timber.i("Stopping videoEncoder..")
                videoEncoder.stop()
                Timber.i("Stopping audioEncoder..")
                audioEncoder?.stop()
                // MediaMuxer.stop fails on a muxer that was never started, hence the guard;
                // clearing the flag makes isRecording false.
                if (muxerStarted) {
                    muxer?.stop()
                    muxerStarted = false
                }
                currentOutput?.close()
            }
        } catch (e: Exception) {
            listener.onError(e)
        } finally {
            Timber.i("Close audio read pipe..")
            // In finally so the read end is closed even when stopping the codecs failed.
            audioPipes.getOrNull(0)?.close()
        }
        // Runs even after an error was reported, so the last segment is still published.
        segments.lastOrNull()?.publish()
    }

    /**
     * Feeds the audio encoder with PCM from the read end of the pipe and writes its output to the
     * shared muxer; audioTrackIndex is public so segment rollover can point it at the new muxer's
     * track.
     */
    inner class AudioCodecCallback(parcelFileDescriptor: ParcelFileDescriptor, audioStreamInfo: AudioStreamInfo) : MediaCodec.Callback() {
        var audioTrackIndex = 0
        /**
         * Zero means no buffer has been queued yet; afterwards it advances only by the duration of
         * the bytes read, not by wall-clock time.
         */
        private var nextPresentationTimeUs = 0L
        private val audioStreamInfo: AudioStreamInfo
        val audioInputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)

        init {
            this.audioStreamInfo = audioStreamInfo
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            Timber.e(e, "onError: %s", e.diagnosticInfo)
            listener.onError(e)
        }

        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            if (nextPresentationTimeUs == 0L) {
                val nanoTime = System.nanoTime()
                nextPresentationTimeUs = TimeUnit.NANOSECONDS.toMicros(nanoTime)
            }
            codec.getInputBuffer(index)?.let { inputBuffer ->
                val read = this.audioInputStream.channel.read(inputBuffer)
                // A negative read means the pipe's write end was closed; flag 4 is
                // BUFFER_FLAG_END_OF_STREAM, queued with an empty buffer.
                if (read < 0) {
                    Timber.i("onInputBufferAvailable < EOS")
                    codec.queueInputBuffer(index, 0, 0, nextPresentationTimeUs, 4)
                } else {
                    codec.queueInputBuffer(index, 0, read, nextPresentationTimeUs, 0)
                    // For example, 4096 bytes of stereo audio at 48000 Hz give 4096 / 2 *
                    // 1,000,000 / 48000 / 2 = 21333 microseconds.
                    val previousTimeUs = nextPresentationTimeUs
                    // Advance by the duration of the 16-bit PCM samples just queued
                    nextPresentationTimeUs = previousTimeUs + (((read.toLong() / this.audioStreamInfo.channelCount) * 1000000) / this.audioStreamInfo.sampleRate) / 2
                }
            }
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            codec.getOutputBuffer(index)?.let { encodedData ->
                if (pendingTrackCount == 0 &&
                                !info.flags.hasFlag(2)) {
                    // Flag 2 is BUFFER_FLAG_CODEC_CONFIG; those buffers are skipped because the
                    // muxer receives codec data through addTrack's format, and audio bytes count
                    // toward the segment limit too.
                    muxer?.writeSampleData(this.audioTrackIndex, encodedData, info)
                    bytesWritten += info.size
                }
                codec.releaseOutputBuffer(index, false)
            }
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            Timber.i("onOutputFormatChanged $format")
            // Adds the track only during initial setup; later format changes are only logged.
            if (pendingTrackCount > 0) {
                audioTrackIndex = muxer!!.addTrack(format)
                Timber.v("Configure audio track:%d", audioTrackIndex)
                pendingTrackCount--
                if (pendingTrackCount == 0) {
                    Timber.v("Start MediaMuxer...")
                    muxer!!.start()
                    muxerStarted = true
                }
            }
        }
    }

    inner class VideoCodecCallback : MediaCodec.Callback() {
        /**
         * Reassigned whenever a new muxer is created, both at the first format change and at each
         * rollover.
         */
        private var videoTrackIndex = 0

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            Timber.e(e, "onError: %s", e.diagnosticInfo)
            listener.onError(e)
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            // Flag value 1 is BUFFER_FLAG_KEY_FRAME, so the rollover below happens only at a
            // buffer that begins with a key frame, letting each new segment start decodable.
            val isEos = info.flags.hasFlag(1)
            // Start a new segment on a key frame once the current one is full
            if (bytesWritten > maxBytes && isEos) {
                // The old file is finalized and published before the next one is created.
                muxer?.let { muxer ->
                    muxer.stop()
                    muxer.release()
                }
                muxer = null
                currentOutput?.close()
                segments.lastOrNull()?.publish()
                var newOutput: OutputTarget? = null
                try {
                    Timber.i("create next muxer")
                    // The suffix is the number of earlier segments, so the first rollover writes
                    // filename_1 plus the codec's extension.
                    newOutput = OutputTarget.create(
                        context,
                        storagePath,
                        filename +
                            "_" +
                            segments.size +
                            videoCodec.fileExtension,
                        3
                    )
                    val muxer = createMuxer(newOutput)
                    this@DigitalVideoRecorder.muxer = muxer
                    // Tracks are added from the encoders' current output formats, since no new
                    // format-change callback will come for a running codec.
                    this.videoTrackIndex = muxer.addTrack(videoEncoder.outputFormat)
                    if (withAudio) {
                        audioEncoder?.let {
                            audioHandler.audioTrackIndex = muxer.addTrack(it.outputFormat)
                        }
                    }
                    // Reset before the muxer starts so the new segment counts only its own bytes.
                    bytesWritten = 0L
                    muxer.start()
                } catch (e: Exception) {
                    newOutput?.delete()
                    listener.onError(e)
                    // Returns without writing this buffer; the error goes to the listener.
                    return
                }
            }
            val encodedData = codec.getOutputBuffer(index)
            encodedData?.let {
                if (pendingTrackCount == 0 &&
                    !info.flags.hasFlag(2)) {
                    muxer?.writeSampleData(videoTrackIndex, it, info)
                    bytesWritten += info.size
                }
                codec.releaseOutputBuffer(index, false)
            }
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            Timber.i("onOutputFormatChanged $format")
            if (pendingTrackCount > 0) {
                videoTrackIndex = muxer!!.addTrack(format)
                Timber.v("Configure video track:%d", videoTrackIndex)
                pendingTrackCount--
                if (pendingTrackCount == 0) {
                    Timber.v("Start MediaMuxer...")
                    muxer!!.start()
                    muxerStarted = true
                }
            }
        }

        /**
         * Input comes through the surface from createInputSurface, so there are no input buffers
         * to fill.
         */
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        }
    }

    /**
     * Sets maxBytes for the segment about to be opened, registers the target in segments and
     * returns an unstarted muxer; callers must add tracks and start it.
     */
    private fun createMuxer(output: OutputTarget): MediaMuxer {
        output.getStatFs()?.let {
            // Segment limit: free space or maximum file size, minus 50 MiB of headroom
            maxBytes = it.availableBytes.let { maxSize ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Before Android R the limit is the free space capped at 0xFFFFFFFF bytes.
                    minOf(maxSize, 0xFFFFFFFFL)
                } else {
                    val storageVolume = storagePath.findVolume(this.context)
                    val maxFileSize = if (storageVolume != null) {
                        try {
                            // getMaxFileSize is looked up by reflection; any failure yields 0,
                            // which the takeIf below turns into the 0xFFFFFFFF cap.
                            storageVolume.javaClass.getDeclaredMethod(
                                "getMaxFileSize"
                            ).invoke(storageVolume) as Long
                        } catch (e: Exception) {
                            0L
                        }
                    } else {
                        0xFFFFFFFFL
                    }
                    minOf(maxSize, maxFileSize.takeIf { size -> size > 0 } ?: 0xFFFFFFFFL)
                }
            } - 0x3200000
            // For example, 30 MiB free minus the 50 MiB headroom is negative, so no file is opened
            // and NoFreeSpaceException is thrown.
            if (maxBytes < 0) {
                throw NoFreeSpaceException()
            }
        }
        // Added before the muxer is built, so the target is listed in getOutputUris even if
        // opening it fails.
        segments.add(output)
        // From Android O the muxer writes to the opened descriptor kept in currentOutput; older
        // releases need a file path, so the target must then be a FileOutputTarget or the cast
        // throws.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            currentOutput = output.open()
            MediaMuxer(
                currentOutput!!.fileDescriptor,
                videoCodec.defaultFlag
            )
        } else {
            MediaMuxer(
                (output as FileOutputTarget).file.absolutePath,
                videoCodec.defaultFlag
            )
        }
    }
}
