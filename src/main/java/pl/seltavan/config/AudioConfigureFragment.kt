package pl.seltavan.config

import app.dispatch.CallbackAdapter
import android.content.SharedPreferences
import android.hardware.usb.UsbDevice
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.bridge.MultiCallback
import consumers.PreferenceConsumer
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
import pl.seltavan.usb.UsbService
import runnables.ErrorRunnable
import app.camera.settings.ApiConsumer
import app.camera.settings.AppSettings
import app.camera.settings.AudioConfigureConsumer
import settings.AudioLevelConsumer
import app.camera.settings.AudioSourceChangeListener
import app.camera.settings.TvFloatArrayConsumer
import app.util.device.CameraUtils

class AudioConfigureFragment : PreferenceFragmentCompat(), UsbDeviceListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    var primaryPending = false
    var secondaryPending = false

    val usbServiceFragment: UsbServiceFragment by lazy { UsbServiceFragment.obtain(this) }
    val preferences: AppSettings by lazy { AppSettings(requireContext()) }
    val disposables = CompositeDisposable()

    override fun onAttachedUsbDevice(api: UsbServiceApi, device: UsbDevice) {
        // Devices without USB permission are ignored, so the audio device preference keeps its
        // current title.
        if (!(api as UsbService.ServiceApi).hasPermission(device)) {
            return
        }
        updateAudioDevicePreference(api)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate until onDestroy, so preference changes made while the fragment
        // is stopped are still delivered.
        preferences.registerListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.audio_preferences)
        // These keys must exist in audio_preferences; a missing one throws here.
        val primaryPreference = findPreference<SwitchPreference>("pref_primary_audio_enabled")!!
        val primaryAudioSource = findPreference<AudioSourcePreference>("pref_audio_source")!!

        primaryPreference.isChecked = preferences.isPrimaryAudioEnabled()
        primaryPreference.onPreferenceChangeListener =
            ConfigurationViewModel.PermissionListener(this, primaryPreference)

        val secondaryPreference = findPreference<SwitchPreference>("pref_secondary_audio_enabled")!!
        secondaryPreference.onPreferenceChangeListener =
            AudioSourceChangeListener(primaryAudioSource, primaryPreference, 0)

        val audioPerformancePreference = findPreference<Preference>("pref_audio_performance_mode")
        // Looked up as nullable, so this preference may be absent. It is shown only while debug
        // frames are enabled.
        audioPerformancePreference?.isVisible = preferences.isDebugFramesEnabled()
        usbServiceFragment.withApi(AudioConfigureConsumer(this, 1))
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
                // Clears any summary, such as an earlier error, from the switch.
                primaryPreference?.summary = null
                audioPreference?.let {
                    // The argument is true only while secondary audio is off.
                    it.reloadDevices(!preferences.isSecondaryAudioEnabled())
                    // With no API or audio controller nothing is subscribed. Otherwise the
                    // subscription lives in disposables until onStop.
                    usbServiceFragment.api?.getAudioController()?.primaryVolume
                        ?.subscribe(
                            AudioLevelConsumer(
                                it.volumeListener,
                                0
                            ), MultiCallback(
                                this,
                                primaryPreference,
                                5
                            )
                        )
                        ?.addTo(disposables)
                }
            }

            "pref_secondary_audio_enabled" -> if (preferences.isSecondaryAudioEnabled() && secondaryPending) {
                secondaryPending = false
                val secondaryPreference =
                    findPreference<SwitchPreference>("pref_secondary_audio_enabled")
                val secondaryAudioPreference =
                    findPreference<NextAudioSourcePreference>("pref_next_audio_device")
                // Clears any summary, such as an earlier error, from the switch.
                secondaryPreference?.summary = null
                secondaryAudioPreference?.let {
                    usbServiceFragment.api?.getAudioController()?.secondaryVolume
                        ?.subscribe(
                            TvFloatArrayConsumer(
                                it.rmsCallback,
                                0
                            ), PreferenceConsumer(
                                this,
                                secondaryPreference,
                                3
                            )
                        )
                        ?.addTo(disposables)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.setTitle(getString(R.string.audio_mixer))
        usbServiceFragment.withApi(AudioConfigureConsumer(this, 0))
    }

    override fun onStop() {
        super.onStop()
        // clear() rather than dispose() keeps the container reusable when the fragment starts
        // again.
        disposables.clear()
        usbServiceFragment.withApi(ApiConsumer(this, 0))
    }

    fun updateAudioDevicePreference(api: UsbServiceApi) {
        val audioDevicePreference =
            findPreference<Preference>("pref_next_audio_device") as NextAudioSourcePreference
        val audioDevice = api.audioDevices
        if (audioDevice.isPresent()) {
            val name = audioDevice.get().name
            audioDevicePreference.title =
                if (name.isNullOrEmpty()) {
                    CameraUtils.describeUsbDevice(audioDevice.get().usbDevice, requireContext())
                } else audioDevice.get().name
        } else if (api.devices.isNotEmpty()) {
            audioDevicePreference.setTitle(R.string.not_connected)
            audioDevicePreference.onPreferenceClickListener = CallbackAdapter(api, 13)
        } else {
            // No USB devices are attached at all.
            audioDevicePreference.setTitle(R.string.no_usb_audio)
        }
    }

    fun displayError(error: Throwable, preference: SwitchPreference, action: () -> Unit) {
        // The error can arrive off the main thread, so the preference update is posted to the UI
        // thread. requireActivity throws if the fragment is detached.
        requireActivity().runOnUiThread(
            ErrorRunnable(
                preference,
                error,
                this,
                action,
                1
            )
        )
    }

    override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice?, removed: Boolean) {
        updateAudioDevicePreference(api)
    }

    /**
     * USB errors do not change this screen.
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
