package app.usb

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
import app.capture.AudioConfig2
import app.capture.NoAudioConfig
import app.capture.UsbAudioConfig
import org.json.JSONException
import org.json.JSONObject
import pl.seltavan.jni.AudioStreamInfo
import pl.seltavan.jni.NextAudioEngine
import java.util.Objects

class AudioRouter(private val context: Context, private val api: UsbServiceApi, private val errorListener: VideoStreamReader.ErrorHandler) : SharedPreferences.OnSharedPreferenceChangeListener {

    private val handlerThread = HandlerThread("AudioHandler").apply { start() }

    private val handler = lazy { Handler(handlerThread.looper) }
    /**
     * The thread is started when declared, so its looper is available when this first runs.
     */
    private val scheduler = lazy {
        val looper = handlerThread.looper
        Objects.requireNonNull(looper, "looper == null")
        t7.c_2(Handler(looper))
    }

    private val settings = AppSettings(context)
    private val audioEngine = NextAudioEngine(context)
    private val audioManager: AudioManager = context.getSystemService(AudioManager::class.java)

    private val deviceCallback = DeviceCallback(this)

    /**
     * Both relays start at NoAudioConfig, so subscribers see "no audio" before any device is
     * resolved.
     */
    private val outputRelay = n8.a_2.n<AudioConfig2>(NoAudioConfig.instance)
    private val inputRelay = n8.a_2.n<AudioConfig2>(NoAudioConfig.instance)

    private val primaryStream = n8.a_2.m<AudioStream>()
    private val secondaryStream = n8.a_2.m<AudioStream>()

    /**
     * Properties initialise in declaration order. These must stay below the relays, engine and
     * thread they use.
     */
    val primaryVolume: u7.i_2<FloatArray> = bindOutput { stream -> audioEngine.observeLevels(stream) }
    val secondaryVolume: u7.i_2<FloatArray> = bindInput { stream -> audioEngine.observeLevels(stream) }

    init {
        audioEngine.setMasterOutputVolume(settings.audioVolume)
        audioEngine.enableLoopback(settings.isAudioLoopbackEnabled)
        audioEngine.applyPerformanceMode(settings.audioPerformanceMode)

        // The listener is registered before the first device resolve, so a change made in between
        // is still seen.
        settings.registerListener(this)
        updateOutputDevice()
        updateInputDevice()
        // A null handler delivers device callbacks on the main looper.
        audioManager.registerAudioDeviceCallback(deviceCallback, null)
    }

    fun observeVolume(): u7.i_2<FloatArray> = e8.q_2(u7.i_2.h()) { _: Any -> audioEngine.readLevels() }

    fun observeAudioStreams(): u7.a_2 {
        val streams = u7.i_2.f(bindOutput { stream -> n8.a_2.n(stream) }, bindInput { stream -> n8.a_2.n(stream) }) { primary: AudioStream, secondary: AudioStream -> primary to secondary }
        y7.b_2.a(2, "capacityHint")
        val buffered = d8.b_2(streams)
        val mixing = b8.f_2(buffered) { (primary, secondary): Pair<AudioStream, AudioStream> -> audioEngine.mix(primary, secondary) }
        return b8.e_2(mixing)
    }

    fun updateOutputDevice() {
        val primaryEnabled = settings.isPrimaryAudioEnabled
        // A missing preference reads as "{}", an empty object, so the defaults apply: type 11, id
        // 0.
        val json = settings.prefs.getString("pref_audio_source", "{}")
        // An unreadable stored source falls back to type 11 with no id or address
        val src = try {
            val obj = JSONObject(json)
            AudioSource(obj.optInt("type", 11), obj.optInt("id", 0), obj.optString("address"))
        } catch(e: JSONException) {
            AudioSource(11, 0, null)
        }
        val device = src.findDevice(context)
        // With primary audio off or no device found, the relay gets NoAudioConfig.
        if(primaryEnabled && device != null) {
            outputRelay.e(AudioConfig(device))
        } else {
            outputRelay.e(NoAudioConfig.instance)
        }
    }

    fun updateInputDevice() {
        val secondaryEnabled = settings.isSecondaryAudioEnabled
        val optional = api.audioDevices
        // With secondary audio off, api.audioDevices is not consulted and the result is
        // NoAudioConfig.
        if(secondaryEnabled && optional.c()) {
            inputRelay.e(UsbAudioConfig(optional.a()))
        } else {
            inputRelay.e(NoAudioConfig.instance)
        }
    }

    /**
     * The output and input variants differ only in which relay they read and in createOutput
     * versus createInput.
     */
    fun <T> bindOutput(map: w7.f_2<in AudioStream, out u7.l_2<out T>>): u7.i_2<T> =
        e8.f_2(outputRelay).j(scheduler.value).l { config: AudioConfig2 -> config.createOutput().value.l(map) }.g { error: Throwable -> errorListener.handleError(error) }

    fun <T> bindInput(map: w7.f_2<in AudioStream, out u7.l_2<out T>>): u7.i_2<T> =
        e8.f_2(inputRelay).j(scheduler.value).l { config: AudioConfig2 -> config.createInput().value.l(map) }.g { error: Throwable -> errorListener.handleError(error) }

 inner class StreamHandle(val descriptor: ParcelFileDescriptor, val stream: AudioStream)

    /**
     * Volume keys reach the engine only when the current stream value is an AudioStreamInfo.
     * Otherwise the change is dropped here.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when(key) {
            "pref_primary_audio_enabled" -> updateOutputDevice()
            "pref_secondary_audio_enabled" -> updateInputDevice()

            "pref_primary_audio_volume"  -> {
                (primaryStream.o() as? AudioStreamInfo)?.apply {
                    // A missing preference reads as 0f.
                    audioEngine.adjustInputVolume(deviceId, settings.prefs.getFloat("pref_primary_audio_volume", 0f))
                }
            }

            "pref_secondary_audio_volume" -> {
                (secondaryStream.o() as? AudioStreamInfo)?.apply {
                    audioEngine.adjustInputVolume(deviceId, settings.prefs.getFloat("pref_secondary_audio_volume", 0f))
                }
            }

            "pref_audio_source" -> updateOutputDevice()
            "pref_audio_volume" -> audioEngine.setMasterOutputVolume(settings.audioVolume)
            "pref_audio_performance_mode" -> audioEngine.applyPerformanceMode(settings.audioPerformanceMode)
            "pref_audio_loopback_enabled" -> {
                // The value is read now and captured, so each posted call applies its own change.
                // Loopback is toggled on the AudioHandler thread, unlike the other engine calls
                // here.
                val enabled = sharedPreferences.getBoolean(key, false)
                handler.value.post { audioEngine.enableLoopback(enabled) }
            }
        }
    }
}
