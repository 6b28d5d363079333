/*
 * Shows the TV audio capture settings, keeps the USB audio device title current and feeds live
 * primary and secondary volume readings into their preferences. The fragment listens to settings
 * changes from onCreate to onDestroy; in onStart, once the USB service is bound, it registers for
 * device events and subscribes both volume streams, keeping the subscriptions in one
 * CompositeDisposable that onStop clears. When a stream fails, its switch is unchecked, shown with
 * a colored error summary, and a restart flag is set. Turning that switch back on then
 * resubscribes through onSharedPreferenceChanged.
 */
package pl.seltavan.tv

import android.content.SharedPreferences
import android.hardware.usb.UsbDevice
import android.media.AudioDeviceInfo
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.camera.settings.describe
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import app.diagnostics.ErrorMessages
import app.binding.ViewBindingRunnable
import app.camera.settings.AudioSourceChangeListener
import app.func.Supplier0
import io.reactivex.rxjava3.disposables.CompositeDisposable
import pl.seltavan.R
import pl.seltavan.config.ConfigurationViewModel
import pl.seltavan.config.prefs.AudioSourcePreference
import pl.seltavan.config.prefs.NextAudioSourcePreference
import pl.seltavan.jni.VideoDevice
import app.camera.settings.AppSettings
import app.util.device.CameraUtils.describeUsbDevice

@Keep
class TvAudioConfigureFragment : PreferenceFragmentCompat(), UsbDeviceListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    private val usbServiceFragment by lazy { UsbServiceFragment.obtain(this) }
    /**
     * Lazy because requireContext() throws before the fragment is attached, so settings are built
     * on first use.
     */
    private val preferences by lazy { AppSettings(requireContext()) }
    /**
     * Holds only the volume subscriptions made between onStart and onStop.
     */
    private val disposables = CompositeDisposable()
    /**
     * True only after the primary volume stream has failed; it lets a later switch-on resubscribe,
     * and is reset before each new subscription.
     */
    private var restartPrimarySourceVolume = false
    private var restartSecondarySourceVolume = false

    /**
     * Error callbacks may arrive off the main thread, so the preference update is posted with
     * runOnUiThread, which runs at once if already on it; func runs after the summary is set.
     */
    private fun displayError(e: Throwable, preference: SwitchPreference, func: () -> Unit) {
        requireActivity().runOnUiThread(ViewBindingRunnable(preference, e, this, Supplier0 { func() }, 1))
    }

    companion object {
        @JvmStatic
        fun onAudioSourceChanged(
            audioSourcePref: AudioSourcePreference,
            primaryAudioDriver: SwitchPreference,
            preference: Preference,
            newValue: Any?
        ): Boolean {
            // The argument is true only when the new value is exactly false; true, null or any
            // other value passes false.
            audioSourcePref.reloadDevices(newValue == false)

            // Example: the switch turns on, the primary driver is checked and the selected source
            // has type TYPE_USB_DEVICE, so the primary driver is unchecked; no selection or any
            // other type leaves it as it is.
            if (newValue == true && primaryAudioDriver.isChecked) {
                val uacDevice = audioSourcePref.getSelectedItem()
                if (uacDevice?.type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    primaryAudioDriver.isChecked = false
                }
            }

            // Always accepts the new value.
            return true
        }

        /** The UI-thread part of displayError, which ViewBindingRunnable (any kind but 0) runs. */
        @JvmStatic
        fun showErrorOnPreference(preference: SwitchPreference, e: Throwable, fragment: TvAudioConfigureFragment, func: Supplier0<*>) {
            // Unchecking first means switching it back on is a real change that reaches
            // onSharedPreferenceChanged.
            preference.isChecked = false
            val errorMsg = ErrorMessages.getErrorMessage(e, fragment.requireContext())
            val wrappedMessage = SpannableString(errorMsg)
            // The color span covers the whole message, from 0 to its length.
            wrappedMessage.setSpan(
                ForegroundColorSpan(
                    fragment.resources.getColor(
                        R.color.recordColor,
                        fragment.requireContext().theme)
                ),
                0,
                wrappedMessage.length,
                0
            )
            preference.summary = wrappedMessage
            // In this file the callback only sets the matching restart flag.
            func.get2()
        }
    }

    /**
     * Picks one of three titles: the audio device name, "not connected" when USB devices exist but
     * no audio device is available, or "no USB audio".
     */
    private fun updateAudioDevicePreference(api: UsbServiceApi) {
        val preference = findPreference<NextAudioSourcePreference>("pref_next_audio_device")!!
        val uacDevice = api.audioDevices
        val isPresent = uacDevice.isPresent
        if (isPresent) {
            // An empty or null name falls back to a description built from the underlying
            // UsbDevice.
            val deviceName = if (uacDevice.get().name.isNullOrEmpty()) {
                describeUsbDevice(uacDevice.get().usbDevice, requireContext())
            } else {
                uacDevice.get().name.toString()
            }
            preference.title = deviceName
        } else if (api.devices.isNotEmpty()) {
            preference.setTitle(R.string.not_connected)
            // Clicking asks permission only for the first device in the list.
            preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                api.requestPermission(api.devices[0])
                true
            }
        } else {
            preference.setTitle(R.string.no_usb_audio)
        }
    }

    override fun onAttachedUsbDevice(target: UsbServiceApi, device: UsbDevice) {
        // Devices the service does not support leave the title unchanged.
        if (!target.isSupported(device)) {
            return
        }

        updateAudioDevicePreference(target)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so settings changes are seen even while the
        // fragment is stopped.
        preferences.registerListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.audio_preferences)

        val primaryAudioDriver =
            findPreference<SwitchPreference>("pref_primary_audio_enabled")!!
        val audioSourcePref =
            findPreference<AudioSourcePreference>("pref_audio_source")!!

        primaryAudioDriver.isChecked = preferences.isPrimaryAudioEnabled
        // The switch starts from the stored setting before its change listener is attached.
        primaryAudioDriver.onPreferenceChangeListener =
            ConfigurationViewModel.PermissionListener(this, primaryAudioDriver)

        val secondaryAudioCapture =
            findPreference<SwitchPreference>("pref_secondary_audio_enabled")!!

        secondaryAudioCapture.onPreferenceChangeListener =
            AudioSourceChangeListener(audioSourcePref, primaryAudioDriver, 1)

        // The title is filled in only once the USB service is bound.
        usbServiceFragment.whenBound { target ->
            updateAudioDevicePreference(target)
        }
    }

    override fun onDestroy() {
        preferences.unregisterListener(this)
        super.onDestroy()
    }

    override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences, key: String?) {
        // A key turning on resubscribes only when its restart flag shows an earlier failure; other
        // keys are ignored.
        when (key) {
            "pref_secondary_audio_enabled" -> {
                if (preferences.isSecondaryAudioEnabled && restartSecondarySourceVolume) {
                    restartSecondarySourceVolume = false

                    val audioSourcePreference =
                        findPreference<SwitchPreference>("pref_secondary_audio_enabled")
                    val audioDevicePreference =
                        findPreference<NextAudioSourcePreference>("pref_next_audio_device")
                    // Clears the error summary left by showErrorOnPreference.
                    audioSourcePreference?.summary = null

                    audioDevicePreference?.let {
                        val controller =
                            (usbServiceFragment.binder as UsbServiceApi?)?.audioController ?: return

                        // A new failure shows the error again and sets the flag once more.
                        controller.secondaryVolume?.subscribe(
                            audioDevicePreference.rmsCallback
                        ) {
                            displayError(it, audioSourcePreference!!) {
                                restartSecondarySourceVolume = true
                            }
                        }?.also { disposables.add(it) }
                    }

                }
            }

            "pref_primary_audio_enabled" -> {
                if (preferences.isPrimaryAudioEnabled && restartPrimarySourceVolume) {
                    restartPrimarySourceVolume = false
                    val audioSourcePreference =
                        findPreference<SwitchPreference>("pref_primary_audio_enabled")
                    val audioSourcePref =
                        findPreference<AudioSourcePreference>("pref_audio_source")
                    audioSourcePreference?.summary = null

                    audioSourcePref?.let {
                        // Reloads sources the same way onStart does, using the current secondary
                        // setting.
                        it.reloadDevices(!preferences.isSecondaryAudioEnabled)
                        val controller =
                            (usbServiceFragment.binder as UsbServiceApi?)?.audioController ?: return

                        controller.primaryVolume?.subscribe(
                            audioSourcePref.volumeListener
                        ) {
                            displayError(it, audioSourcePreference!!) {
                                restartPrimarySourceVolume = true
                            }
                        }?.also { disposables.add(it) }

                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscriptions wait for the service to be bound, since the audio controller comes from
        // it.
        usbServiceFragment.whenBound { target ->
            target.addDeviceListener(this)

            val primaryAudioEnabled =
                findPreference<SwitchPreference>("pref_primary_audio_enabled")
            val audioSourcePref =
                findPreference<AudioSourcePreference>("pref_audio_source")
            val secondaryAudioEnabled =
                findPreference<SwitchPreference>("pref_secondary_audio_enabled")
            val audioDevicePreference =
                findPreference<NextAudioSourcePreference>("pref_next_audio_device")

            if (audioSourcePref != null) {
                // Flags are cleared because a fresh subscription replaces any failed one.
                restartPrimarySourceVolume = false
                audioSourcePref.reloadDevices(!preferences.isSecondaryAudioEnabled)
                target.audioController.primaryVolume.subscribe(
                    audioSourcePref.volumeListener
                ) { t ->
                    FirebaseCrashlytics.getInstance().log(audioSourcePref.getSelectedItem()?.describe().toString())
                    FirebaseCrashlytics.getInstance().recordException(t)
                    displayError(t, primaryAudioEnabled!!) {
                        restartPrimarySourceVolume = true
                    }
                }.also { disposables.add(it) }
            }

            if (audioDevicePreference != null) {
                restartSecondarySourceVolume = false
                target.audioController.secondaryVolume.subscribe(
                    audioDevicePreference.rmsCallback
                ) { t ->
                    FirebaseCrashlytics.getInstance().recordException(t)
                    displayError(t, secondaryAudioEnabled!!) {
                        restartSecondarySourceVolume = true
                    }
                }.also { disposables.add(it) }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // clear disposes the subscriptions but leaves the container usable for the next onStart.
        disposables.clear()
        usbServiceFragment.whenBound { target ->
            target.removeDeviceListener(this)
        }
    }

    override fun onDetachedUsbDevice(
        target: UsbServiceApi,
        device: UsbDevice?,
        openConfigured: Boolean,
    ) {
        // A detach can remove the audio device, so the title is recomputed.
        updateAudioDevicePreference(target)
    }

    override fun onUsbDeviceError(target: UsbServiceApi, error: UsbDeviceError) {

    }

    override fun onVideoDeviceConnected(target: UsbServiceApi, device: VideoDevice) {
        // A video device connection also refreshes the audio title.
        updateAudioDevicePreference(target)
    }

}
