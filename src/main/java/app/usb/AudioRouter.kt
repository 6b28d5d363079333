/*
 * Routes audio between the phone's chosen input device and a USB camera's audio source through a
 * native engine. Stored settings and system device changes feed two BehaviorSubject relays of
 * source configs. bindOutput and bindInput take each config on the router's own looper thread,
 * open a stream for it, close the previous stream when the config changes, and map the stream to
 * whatever the caller observes, such as peak levels. The current stream of each side is kept so
 * that volume preference changes can reach the engine. Recording opens its own stream through
 * startCapture, which is ended by onCaptureStopped, and both methods are synchronized on the
 * router.
 */
package app.usb

import timber.log.Timber

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.ParcelFileDescriptor
import app.audio.AudioStream
import app.camera.settings.AppSettings
import app.camera.settings.AudioSource
import app.capture.AudioConfig
import app.capture.AudioSourceConfig
import app.capture.NoAudioConfig
import app.capture.UsbAudioConfig
import org.json.JSONException
import org.json.JSONObject
import pl.seltavan.jni.AudioStreamInfo
import pl.seltavan.jni.NextAudioEngine
import java.util.Objects
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Construction has side effects: it starts a thread, registers with the settings and the audio
 * manager, and publishes the first configs.
 */
class AudioRouter(private val context: Context, private val api: UsbServiceApi, private val errorListener: VideoStreamReader.ErrorHandler) : SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The thread is started here so its looper exists before handler or scheduler is first read.
     */
    val handlerThread = HandlerThread("AudioHandler").apply { start() }

    /**
     * This handler is only used to post loopback toggles from preference callbacks onto the audio
     * thread.
     */
    private val handler = lazy { Handler(handlerThread.looper) }
    private val scheduler = lazy {
        val looper = handlerThread.looper
        // getLooper returns null when the thread is not alive, so this fails at once rather than
        // building a scheduler over null.
        Objects.requireNonNull(looper, "looper == null")
        AndroidSchedulers.from(looper)
    }

    val settings = AppSettings(context)
    val audioEngine = NextAudioEngine(context)
    val audioManager: AudioManager = context.getSystemService(AudioManager::class.java)

    val audioDeviceCallback = DeviceCallback(this)

    /**
     * Both relays start at NoAudioConfig so subscribers get a value at once; init replaces it with
     * the configured devices.
     */
    val outputRelay = BehaviorSubject.createDefault<AudioSourceConfig>(NoAudioConfig)
    val inputRelay = BehaviorSubject.createDefault<AudioSourceConfig>(NoAudioConfig)

    /**
     * These have no initial value, so until openStream records a stream, value is null and the
     * volume preference branches skip the engine.
     */
    private val primaryStream = BehaviorSubject.create<AudioStream>()
    private val secondaryStream = BehaviorSubject.create<AudioStream>()

    /**
     * This is built during construction, so handlerThread, the relays, the stream subjects and
     * scheduler must be declared above this line. Each subscriber opens its own stream, because
     * bindOutput is not shared.
     */
    val primaryVolume: Observable<FloatArray> = bindOutput { stream -> observeLevels(stream) }
    val secondaryVolume: Observable<FloatArray> = bindInput { stream -> observeLevels(stream) }

    /**
     * Engine settings are applied before devices are resolved, and the settings listener is
     * registered before the first update.
     */
    init {
        audioEngine.setMasterOutputVolume(settings.audioVolume)
        audioEngine.enableLoopback(settings.isAudioLoopbackEnabled)
        audioEngine.applyPerformanceMode(settings.audioPerformanceMode)

        settings.registerListener(this)
        updateOutputDevice()
        updateInputDevice()
        // From now on, each audio device added or removed makes DeviceCallback re-read the stored
        // output source.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
    }

    /**
     * These are engine-wide peaks, polled every 100 ms on interval's default scheduler,
     * independent of any stream opened here.
     */
    fun observeVolume(): Observable<FloatArray> = Observable.interval(100, TimeUnit.MILLISECONDS).map { audioEngine.peakVolumes }

    fun startLoopback(): Completable {
        // Each side's stream is wrapped in a BehaviorSubject so combineLatest can pair the latest
        // primary with the latest secondary. A config change on either side reopens that side's
        // stream and pairs it again.
        val streams = Observable.combineLatest(bindOutput { stream -> BehaviorSubject.createDefault(stream) }, bindInput { stream -> BehaviorSubject.createDefault(stream) }) { primary: AudioStream, secondary: AudioStream -> primary to secondary }
        // switchMapCompletable disposes the previous mix when a new pair arrives. mix never
        // completes, so the loopback lasts until the caller disposes.
        return streams.switchMapCompletable { (primary, secondary) -> mix(primary, secondary) }
    }

    fun updateOutputDevice() {
        val primaryEnabled = settings.isPrimaryAudioEnabled
        // The source is stored as JSON with type, id and address fields, and a missing field takes
        // optInt's or optString's default.
        val json = settings.prefs.getString("pref_audio_source", "{}")
        // An unreadable stored source falls back to type 11 with no id or address
        val src = try {
            val obj = JSONObject(json)
            AudioSource(obj.optInt("type", 11), obj.optInt("id", 0), obj.optString("address"))
        } catch(e: JSONException) {
            AudioSource(11, 0, null)
        }
        // A source whose device is not attached yields null, and so NoAudioConfig, even when
        // primary audio is enabled.
        val device = src.findDevice(context)
        if(primaryEnabled && device != null) {
            // Every call emits, even with an unchanged config, so bindOutput reopens the output
            // stream on each device callback.
            outputRelay.onNext(AudioConfig(device))
        } else {
            outputRelay.onNext(NoAudioConfig)
        }
    }

    fun updateInputDevice() {
        val secondaryEnabled = settings.isSecondaryAudioEnabled
        val optional = api.audioDevices
        if(secondaryEnabled && optional.isPresent()) {
            // As on the output side, each call reopens the input stream through bindInput.
            inputRelay.onNext(UsbAudioConfig(optional.get()))
        } else {
            inputRelay.onNext(NoAudioConfig)
        }
    }

    /**
     * The config is handled on the audio thread, and switchMap disposes the previous config's
     * stream, which stops it, before subscribing for the new one. doOnError only reports the
     * error; it still terminates the returned Observable.
     */
    fun <T : Any> bindOutput(map: Function<in AudioStream, out ObservableSource<out T>>): Observable<T> =
        outputRelay.hide().observeOn(scheduler.value).switchMap { config: AudioSourceConfig -> openStream(config, primaryStream).switchMap(map) }.doOnError { error: Throwable -> errorListener.onError(error) }

    /**
     * This mirrors bindOutput for the camera side and records the opened stream into
     * secondaryStream.
     */
    fun <T : Any> bindInput(map: Function<in AudioStream, out ObservableSource<out T>>): Observable<T> =
        inputRelay.hide().observeOn(scheduler.value).switchMap { config: AudioSourceConfig -> openStream(config, secondaryStream).switchMap(map) }.doOnError { error: Throwable -> errorListener.onError(error) }

 /**
  * Pairs the sink descriptor given to startCapture with the stream started for it.
  */
 inner class StreamHandle(val descriptor: ParcelFileDescriptor, val stream: AudioStream) {
        val audioRouter get() = this@AudioRouter
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Only the loopback toggle is posted to the audio thread; every other branch acts on the
        // thread that delivers the callback.
        when(key) {
            "pref_primary_audio_enabled" -> updateOutputDevice()
            "pref_secondary_audio_enabled" -> updateInputDevice()

            "pref_primary_audio_volume"  -> {
                (primaryStream.value as? AudioStreamInfo)?.apply {
                    // Only the stream currently open for this side is adjusted; new streams read
                    // the same preference when startStream opens them.
                    audioEngine.adjustInputVolume(deviceId, settings.prefs.getFloat("pref_primary_audio_volume", 0f))
                }
            }

            "pref_secondary_audio_volume" -> {
                (secondaryStream.value as? AudioStreamInfo)?.apply {
                    audioEngine.adjustInputVolume(deviceId, settings.prefs.getFloat("pref_secondary_audio_volume", 0f))
                }
            }

            "pref_audio_source" -> updateOutputDevice()
            "pref_audio_volume" -> audioEngine.setMasterOutputVolume(settings.audioVolume)
            "pref_audio_performance_mode" -> audioEngine.applyPerformanceMode(settings.audioPerformanceMode)
            "pref_audio_loopback_enabled" -> {
                // The value is read now rather than inside the posted block, so the audio thread
                // applies the value from this change.
                val enabled = sharedPreferences.getBoolean(key, false)
                handler.value.post { audioEngine.enableLoopback(enabled) }
            }
        }
    }

    /**
     * A stream for the config: the phone's input device for AudioConfig, the camera's first UAC
     * source for UsbAudioConfig, nothing for NoAudioConfig. It is stopped when unsubscribed.
     */
    private fun openStream(config: AudioSourceConfig, current: BehaviorSubject<AudioStream>): Observable<AudioStream> =
        Observable.using({ startStream(config) }, { stream: AudioStream -> Observable.just(stream).doOnNext { current.onNext(it) }.concatWith(Observable.never()) }, { stream: AudioStream ->
            stopStream(config, stream)
        })

    /** Starts (or shares, by the engine's count) the config's stream; each start is matched by one stopStream. */
    private fun startStream(config: AudioSourceConfig): AudioStream = when (config) {
        is AudioConfig -> audioEngine.startStream(config.audioDevice.id, settings.prefs.getFloat("pref_primary_audio_volume", 0f))
        is UsbAudioConfig -> config.audioDevice.sources.firstOrNull()?.let { source ->
            audioEngine.startUacStream(config.audioDevice, source, settings.prefs.getFloat("pref_secondary_audio_volume", 0f))
        } ?: AudioStreamInfo()
        // This is a placeholder with no engine stream behind it, and stopStream leaves it alone
        // for NoAudioConfig.
        NoAudioConfig -> AudioStreamInfo()
    }

    private fun stopStream(config: AudioSourceConfig, stream: AudioStream) {
        // Any config other than NoAudioConfig stops the engine stream by the deviceId of its
        // AudioStreamInfo.
        if (config !is NoAudioConfig) audioEngine.stopStream((stream as AudioStreamInfo).deviceId)
    }

    /** Peak levels of a running stream, ten times a second. */
    private fun observeLevels(stream: AudioStream): Observable<FloatArray> =
        Observable.interval(100, TimeUnit.MILLISECONDS).map { audioEngine.getStreamPeakVolumes((stream as AudioStreamInfo).deviceId) }

    /** Both streams stay open while the engine mixes them into its output (loopback). */
    private fun mix(primary: AudioStream, secondary: AudioStream): Completable =
        Completable.fromAction { audioEngine.enableLoopback(settings.isAudioLoopbackEnabled) }.andThen(Completable.never())

    /** The camera connected: its UAC source becomes the secondary input. */
    fun start() = updateInputDevice()

    /** The camera went away: the secondary input falls back to none. */
    fun reset() = updateInputDevice()

    /**
     * LATEST keeps only the newest config for a slow consumer, and a new subscriber first receives
     * the relay's current config.
     */
    fun <T : Any> inputDevice(map: (AudioSourceConfig) -> T): Flowable<T> = inputRelay.toFlowable(BackpressureStrategy.LATEST).map(map)

    /**
     * This is the output-side counterpart of inputDevice.
     */
    fun <T : Any> audioSettings(map: (AudioSourceConfig) -> T): Flowable<T> = outputRelay.toFlowable(BackpressureStrategy.LATEST).map(map)

    /** The stream the recording started, with its config; stopped when the recording stops or its source changes. */
    private var captureStream: Pair<AudioSourceConfig, AudioStream>? = null

    /**
     * Recording audio: the primary device when there is one, else the camera's, started here so it
     * runs whether or not a preview uses it; the engine writes it to the sink.
     */
    @Synchronized
    fun startCapture(sink: ParcelFileDescriptor, input: AudioSourceConfig, output: AudioSourceConfig): StreamHandle {
        // The output side wins: the camera's input is recorded only when the output config is
        // NoAudioConfig.
        val config = if (output !is NoAudioConfig) output else input
        // The new stream is started before the previous capture stream is stopped, so a stream the
        // engine shares between the two is not stopped in between.
        val stream = startStream(config)
        captureStream?.let { (previous, started) -> stopStream(previous, started) }
        captureStream = config to stream
        return StreamHandle(sink, stream)
    }

    fun onCaptureStarted() = Timber.d("audio capture started")

    @Synchronized
    fun onCaptureStopped() {
        // The sink is cleared before the stream is stopped; with no capture running, this call
        // only clears the sink.
        audioEngine.clearSink()
        captureStream?.let { (config, stream) -> stopStream(config, stream) }
        captureStream = null
    }
}
