/*
 * Runs the audio source settings screen, built from an XML preference resource and backed by
 * AppSettings. While the screen is started, it subscribes to the primary and secondary volume
 * streams of the bound USB service's audio controller and feeds each level to the matching source
 * preference's meter. onStop clears these subscriptions. A stream error switches its source off
 * through displayError and sets that source's pending flag. Only a later switch-on of that source
 * makes onSharedPreferenceChanged clear the flag and subscribe again. USB attach, detach and video
 * connect events refresh the title of the audio device entry.
 */
package pl.seltavan.config

import app.camera.settings.ApiConsumer
import app.diagnostics.ErrorMessages
import app.camera.settings.AudioSourceChangeListener

import android.content.SharedPreferences
import android.hardware.usb.UsbDevice
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import pl.seltavan.R
import pl.seltavan.config.prefs.AudioSourcePreference
import pl.seltavan.config.prefs.NextAudioSourcePreference
import pl.seltavan.jni.VideoDevice
import timber.log.Timber
import app.camera.settings.AppSettings
import app.util.device.CameraUtils

class AudioConfigureFragment : PreferenceFragmentCompat(), UsbDeviceListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Each flag is set by an error on its stream and cleared when that source is switched back on
     * and resubscribed. A switch-on without the flag adds no subscription, since the stream from
     * onStart is still active.
     */
    var primaryPending = false
    var secondaryPending = false

    val usbServiceFragment: UsbServiceFragment by lazy { UsbServiceFragment.obtain(this) }
    val preferences: AppSettings by lazy { AppSettings(requireContext()) }
    val disposables = CompositeDisposable()

    override fun onAttachedUsbDevice(api: UsbServiceApi, device: UsbDevice) {
        // Devices the service does not support are ignored, so the audio device preference keeps
        // its current title.
        if (!api.isSupported(device)) {
            return
        }
        updateAudioDevicePreference(api)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener lives from onCreate to onDestroy, longer than the meter subscriptions,
        // which run only between onStart and onStop.
        preferences.registerListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.audio_preferences)
        // These !! lookups require the keys to exist in audio_preferences; a missing key throws
        // here.
        val primaryPreference = findPreference<SwitchPreference>("pref_primary_audio_enabled")!!
        val primaryAudioSource = findPreference<AudioSourcePreference>("pref_audio_source")!!

        primaryPreference.isChecked = preferences.isPrimaryAudioEnabled()
        // Switching on first asks for RECORD_AUDIO, and the change is refused until it is granted.
        primaryPreference.onPreferenceChangeListener =
            ConfigurationViewModel.PermissionListener(this, primaryPreference)

        val secondaryPreference = findPreference<SwitchPreference>("pref_secondary_audio_enabled")!!
        secondaryPreference.onPreferenceChangeListener =
            AudioSourceChangeListener(primaryAudioSource, primaryPreference, 0)

        val audioPerformancePreference = findPreference<Preference>("pref_audio_performance_mode")
        // The performance mode entry is visible only while debug frames are enabled in
        // AppSettings.
        audioPerformancePreference?.isVisible = preferences.isDebugFramesEnabled()
        // The device title is filled once the service is bound, then kept current by the USB
        // listener callbacks.
        usbServiceFragment.whenBound { api -> updateAudioDevicePreference(api) }
    }

    override fun onDestroy() {
        preferences.unregisterListener(this)
        super.onDestroy()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            "pref_primary_audio_enabled" -> if (preferences.isPrimaryAudioEnabled() && primaryPending) {
                primaryPending = false
                val primaryPreference =
                    findPreference<SwitchPreference>("pref_primary_audio_enabled")
                val audioPreference =
                    findPreference<AudioSourcePreference>("pref_audio_source")
                primaryPreference?.summary = null
                audioPreference?.let {
                    // The argument is true only while the secondary source is off.
                    it.reloadDevices(!preferences.isSecondaryAudioEnabled())
                    (usbServiceFragment.binder as UsbServiceApi?)?.audioController?.primaryVolume
                        ?.subscribe({ levels -> it.volumeListener(levels) }) { error ->
                            displayError(error, primaryPreference!!) { primaryPending = true }
                        }
                        ?.addTo(disposables)
                }
            }

            "pref_secondary_audio_enabled" -> if (preferences.isSecondaryAudioEnabled() && secondaryPending) {
                secondaryPending = false
                val secondaryPreference =
                    findPreference<SwitchPreference>("pref_secondary_audio_enabled")
                val secondaryAudioPreference =
                    findPreference<NextAudioSourcePreference>("pref_next_audio_device")
                secondaryPreference?.summary = null
                secondaryAudioPreference?.let {
                    (usbServiceFragment.binder as UsbServiceApi?)?.audioController?.secondaryVolume
                        ?.subscribe({ levels -> it.rmsCallback(levels) }) { error ->
                            displayError(error, secondaryPreference!!) { secondaryPending = true }
                        }
                        ?.addTo(disposables)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.setTitle(getString(R.string.audio_mixer))
        usbServiceFragment.whenBound { api ->
            api.addDeviceListener(this)
            // Both level meters follow their sources while the screen is shown; an error switches
            // the source off until it is switched on again.
            val primaryPreference = findPreference<SwitchPreference>("pref_primary_audio_enabled")!!
            findPreference<AudioSourcePreference>("pref_audio_source")?.let { source ->
                source.reloadDevices(!preferences.isSecondaryAudioEnabled())
                api.audioController.primaryVolume.subscribe({ levels -> source.volumeListener(levels) }) { error ->
                    displayError(error, primaryPreference) { primaryPending = true }
                }.addTo(disposables)
            }
            findPreference<NextAudioSourcePreference>("pref_next_audio_device")?.let { next ->
                val secondaryPreference = findPreference<SwitchPreference>("pref_secondary_audio_enabled")!!
                api.audioController.secondaryVolume.subscribe({ levels -> next.rmsCallback(levels) }) { error ->
                    displayError(error, secondaryPreference) { secondaryPending = true }
                }.addTo(disposables)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // clear disposes the meter subscriptions but keeps the container usable for the next
        // onStart, which dispose would not.
        disposables.clear()
        usbServiceFragment.whenBound(ApiConsumer(this, 0))
    }

    fun updateAudioDevicePreference(api: UsbServiceApi) {
        val audioDevicePreference =
            findPreference<Preference>("pref_next_audio_device") as NextAudioSourcePreference
        val audioDevice = api.audioDevices
        // Three cases: an open audio device names the entry, attached but unopened USB devices
        // show not connected with a click action, and no USB device shows the no audio message.
        if (audioDevice.isPresent()) {
            val name = audioDevice.get().name
            audioDevicePreference.title =
                if (name.isNullOrEmpty()) {
                    CameraUtils.describeUsbDevice(audioDevice.get().usbDevice, requireContext())
                } else audioDevice.get().name
        } else if (api.devices.isNotEmpty()) {
            // Reached when USB devices are attached but none is open as the audio device.
            audioDevicePreference.setTitle(R.string.not_connected)
            audioDevicePreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Asks for the USB permission of the attached device, which connects it.
                api.devices.firstOrNull()?.let { api.requestPermission(it) }
                true
            }
        } else {
            // No USB device is attached at all.
            audioDevicePreference.setTitle(R.string.no_usb_audio)
        }
    }

    fun displayError(error: Throwable, preference: SwitchPreference, action: () -> Unit) {
        // The preference is changed on the UI thread, whatever thread the stream reports its error
        // on.
        requireActivity().runOnUiThread {
            // The failed source is switched off with the error as its summary; action marks it to
            // start again when it is switched back on.
            Timber.w(error)
            preference.isChecked = false
            preference.summary = ErrorMessages.getErrorMessage(error, requireContext())
            action()
        }
    }

    override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice?, removed: Boolean) {
        updateAudioDevicePreference(api)
    }

    /**
     * Device errors leave this screen unchanged.
     */
    override fun onUsbDeviceError(api: UsbServiceApi, error: UsbDeviceError?) {
    }

    override fun onVideoDeviceConnected(api: UsbServiceApi, device: VideoDevice) {
        updateAudioDevicePreference(api)
    }

    companion object {
        const val initialMode = 0
    }
}
