/*
 * Shows the settings screen and keeps its "usb_devices" group in step with the USB service.
 * onCreatePreferences loads the preferences and wires their listeners. onStart waits for the
 * service binding, then registers as a device listener, subscribes the mixer meter and the
 * loopback, and fills one entry per attached device; onStop clears those subscriptions. The USB
 * callbacks reuse, add, empty or remove entries, matching each entry by the UsbDevice in its
 * extras under "usb_device". Every entry is bound through updatePreference, which also makes
 * clicking an entry switch the connected camera.
 */
package app.camera.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.usb.UsbDevice
import android.os.Bundle
import android.os.Handler
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.viewModels
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions as RequestMultiplePermissionsContract
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import app.usb.UsbDeviceError
import app.usb.UsbHandlers
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import app.analytics.AnalyticsLogger
import app.timing.Optional as DeviceHolder
import app.util.isVrDevice
import timber.log.Timber
import io.reactivex.rxjava3.disposables.CompositeDisposable
import pl.seltavan.R
import pl.seltavan.config.ConfigurationViewModel
import pl.seltavan.config.prefs.AudioMixerPreference
import pl.seltavan.config.prefs.AudioVolumePreference
import pl.seltavan.config.prefs.BitratePreference
import pl.seltavan.config.prefs.SingleChoicePreference
import pl.seltavan.config.prefs.StorageChooserPreference
import pl.seltavan.jni.VideoDevice
import pl.seltavan.usb.UsbService

class SettingsFragment : PreferenceFragmentCompat(), UsbDeviceListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created by the viewModels delegate and scoped to this fragment; onCreate adds it as a
     * lifecycle observer.
     */
    private val viewModel: ConfigurationViewModel by viewModels()
    /**
     * Resolved lazily on first access, which happens in onStart or when an entry is clicked.
     */
    private val usbServiceFragment: UsbServiceFragment by lazy { UsbServiceFragment.obtain(this) }
    private val lifecycleDisposables = CompositeDisposable()
    /**
     * Holds subscriptions made in onStart that must end at onStop.
     */
    private val stopDisposables = CompositeDisposable()
    /**
     * Holds the loopback subscription; it is cleared in onStop and whenever a device is detached.
     */
    private val usbDisposables = CompositeDisposable()
    /**
     * Created lazily because requireContext only works once the fragment is attached.
     */
    val preferences: AppSettings by lazy { AppSettings(requireContext()) }
    /**
     * Both launchers are registered while the fragment is constructed, because the Activity Result
     * API requires registration before the fragment is created.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(RequestMultiplePermissionsContract(), AudioPermissionHandler(this))
    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResultContract()) {
            // Back from the system PiP settings: the switch turns on once PiP is allowed.
            if (preferences.hasPipFeature() && preferences.canUsePictureInPicture()) {
                findPreference<SwitchPreference>("pref_picture_in_picture")?.isChecked = true
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering the view model as an observer lets it follow this fragment's lifecycle
        // events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
        // Registers this fragment for settings change callbacks; onDestroy unregisters it.
        val settings = preferences.apply {
            registerListener(this@SettingsFragment)
        }
        findPreference<PreferenceGroup>("usb_devices")?.let {
            // An empty child screen with no device is added, so the group starts with one entry
            // that the USB callbacks can reuse.
            val preferenceScreen = it.preferenceManager.createPreferenceScreen(requireContext())
            updatePreference(preferenceScreen.apply { removeAll() }, null, DeviceHolder.EMPTY)
            it.addPreference(preferenceScreen)
        }

        val item1 = findPreference<BitratePreference>("pref_video_bitrate")
        // The codec list shows each codec's display name and stores its MIME type; picking a codec
        // re-clamps the bitrate preference through PreferenceChangeHandler kind 0.
        findPreference<ListPreference>("pref_video_codec")?.apply {
            val codecs = viewModel.querySupportedCodecs()
            entries = codecs.map(VideoCodec::displayName).toTypedArray()
            entryValues = codecs.map(VideoCodec::mimeType).toTypedArray()
            onPreferenceChangeListener = PreferenceChangeHandler(item1, 0)
        }
        findPreference<SwitchPreference>("pref_audio_loopback_enabled")?.let { pref ->
            pref.isChecked = preferences.isAudioLoopbackEnabled
            viewModel.attachPermissionListener(this, pref)
        }
        findPreference<SwitchPreference>("pref_record_audio_enabled")?.let { pref ->
            pref.isChecked = preferences.isRecordAudioEnabled
            viewModel.attachPermissionListener(this, pref)
            // AudioPermissionHandler also supplies this switch's summary.
            pref.summaryProvider = AudioPermissionHandler(this)
        }
        findPreference<SwitchPreference>("pref_analytics")?.let { pref ->
            val context = requireContext()
            pref.onPreferenceChangeListener = ConfigurationViewModel.AnalyticsListener(context)
        }
        findPreference<CheckBoxPreference>("pref_record_auto")?.let { pref ->
            pref.isChecked = preferences.isAutoRecordEnabled
            pref.onPreferenceChangeListener = StoragePermissionListener(this)
        }
        findPreference<SwitchPreference>("pref_picture_in_picture")?.run {
            // Without PiP support the switch is disabled and shows an "unavailable" summary; the
            // change listener is attached in both cases.
            if (!settings.hasPipFeature()) {
                isEnabled = false
                summary = context.getString(R.string.unavailable)
            } else {
                isChecked = preferences.isPipEnabled
            }
            onPreferenceChangeListener = PipSettingListener(settings, this@SettingsFragment)
        }
        findPreference<SingleChoicePreference>("pref_attach_action")?.let { pref ->
            if (!isVrDevice(requireContext())) {
                // The "start_vr" attach action is offered only on VR devices.
                pref.adapter.remove("start_vr")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleDisposables.dispose()
        // Ends the settings listener registration made in onCreatePreferences.
        preferences.unregisterListener(this)
    }

    override fun onAttachedUsbDevice(service: UsbServiceApi, device: UsbDevice) {
        // The binder must be a UsbService.LocalBinder; any other UsbServiceApi throws
        // ClassCastException here.
        val service = service as UsbService.LocalBinder
        // Devices the service does not support are not listed.
        if (!service.isSupported(device)) {
            return
        }

        // The !! makes this callback require the "usb_devices" group from the XML.
        val preferenceGroup = findPreference<Preference>("usb_devices")!! as PreferenceGroup
        when {
            // A single child is reused when it holds no device or already holds this device.
            preferenceGroup.preferenceCount == 1 && preferenceGroup.getPreference(0).extras
                .getParcelable<UsbDevice>("usb_device").let { it == null || it == device } -> {
                val preference = preferenceGroup.getPreference(0)
                updatePreference(preference, device, service.videoDevices)
            }
            else -> {
                // The first entry that is empty or already holds this device is rebound; if there
                // is none, a new screen is appended. For example, with entries [A, empty] and
                // device B, the second entry is rebound to B.
                for (i in 0 until preferenceGroup.preferenceCount) {
                    val preference = preferenceGroup.getPreference(i)
                    val savedDevice = preference.extras.getParcelable<UsbDevice>("usb_device")
                    if (savedDevice == null || device == savedDevice) {
                        updatePreference(preference, device, service.videoDevices)
                        return
                    }
                }

                val preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
                updatePreference(preferenceScreen, device, service.videoDevices)
                preferenceGroup.addPreference(preferenceScreen)
            }
        }
    }

    override fun onUsbDeviceError(service: UsbServiceApi, error: UsbDeviceError) {
    }

    /**
     * A null device rebinds the first entry. A known device's entry is removed, or emptied when it
     * is the last entry. A device that no entry holds changes no entry.
     */
    override fun onDetachedUsbDevice(service: UsbServiceApi, device: UsbDevice?, isClosed: Boolean) {
        val preferenceGroup = findPreference<Preference>("usb_devices")!! as PreferenceGroup
        when (device) {
            null -> {
                // The first entry is rebound with no device but with the service's current video
                // devices, and the early return skips the usbDisposables.clear() below.
                val preference = preferenceGroup.getPreference(0)
                updatePreference(preference, device, service.videoDevices)
                return
            }
            else -> for (index in 0 until preferenceGroup.preferenceCount) {
                val preference = preferenceGroup.getPreference(index)
                if (device == preference.extras.getParcelable<UsbDevice>("usb_device")) {
                    when {
                        // Removing only while more than one entry exists keeps at least one entry
                        // in the group.
                        preferenceGroup.preferenceCount > 1 -> preferenceGroup.removePreference(preference)
                        else -> {
                            updatePreference(preference, null, DeviceHolder.EMPTY)
                        }
                    }
                    break
                }
            }
        }
        // Disposes any running loopback subscription once a device goes away.
        usbDisposables.clear()
    }

    @SuppressLint("NewApi")
    override fun onDisplayPreferenceDialog(preference: Preference) {
        // The two custom preferences open their own dialog fragments, passing the preference key
        // as "key" and this fragment as the target; other preferences use the default dialogs.
        when (preference) {
            is StorageChooserPreference -> preference.key.let {
                val fragment = StorageChooserPreference.StorageChooserDialogFragment()
                val b = Bundle()
                b.putString("key", it)
                fragment.arguments = b
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, "StorageChooserPreference")
            }
            is BitratePreference -> {
                val fragment = BitratePreference.BitrateDialog()
                val b = Bundle()
                b.putString("key", preference.key)
                fragment.arguments = b
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, "BitratePreference")
            }
            else -> super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Only enabled switches are logged, with their key and current checked state.
        if (preference.isEnabled && preference is SwitchPreference) {
            AnalyticsLogger.logEventFlag(preference.key, preference.isChecked)
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart()")
        activity?.setTitle(getString(R.string.app_name))
        // Both whenBound blocks need the bound service; the subscriptions they take are released
        // in onStop.
        usbServiceFragment.whenBound { api ->
            api.addDeviceListener(this)
            // The mixer's level meter follows the primary source while the screen is shown.
            findPreference<AudioMixerPreference>("audio_mixer")?.let { mixer ->
                stopDisposables.add(api.audioController.primaryVolume.subscribe({ mixer.rmsListener(it) }, { Timber.e(it) }))
            }
            // With a camera connected the loopback runs while the screen is shown, whatever its setting.
            if (api.isConnected) usbDisposables.add(api.audioController.startLoopback().subscribe())
        }
        usbServiceFragment.whenBound { api ->
            // One entry per attached device: existing entries are reused, new ones appended.
            val group = findPreference<PreferenceGroup>("usb_devices")!!
            api.devices.forEachIndexed { index, usbDevice ->
                val preference = if (index == group.preferenceCount) preferenceManager.createPreferenceScreen(requireContext()) else group.getPreference(index)
                updatePreference(preference, usbDevice, api.videoDevices)
                // This also runs for reused entries; PreferenceGroup returns early when the
                // preference is already in the group.
                group.addPreference(preference)
            }
        }
        // The loopback switch and the volume are read again on each start, so they show the stored
        // values whenever the screen returns.
        findPreference<SwitchPreference>("pref_audio_loopback_enabled")?.let { pref ->
            pref.isChecked = preferences.isAudioLoopbackEnabled
        }
        findPreference<AudioVolumePreference>("pref_audio_volume")?.setVolume(preferences.audioVolume)
    }

    override fun onStop() {
        super.onStop()
        Timber.d("onStop()")
        // clear rather than dispose, so both composites accept new subscriptions on the next
        // onStart.
        stopDisposables.clear()
        usbDisposables.clear()
        usbServiceFragment.whenBound(ApiConsumer(this, 1))
    }


    /**
     * With one entry, that entry is bound to the new video device. Otherwise every entry is
     * rebound: the one holding this UsbDevice gets the video device, and the rest get an empty
     * holder while keeping their own device.
     */
    override fun onVideoDeviceConnected(service: UsbServiceApi, device: VideoDevice) {
        val preferenceGroup = findPreference<Preference>("usb_devices")!! as PreferenceGroup
        when {
            preferenceGroup.preferenceCount == 1 -> {
                val preference = preferenceGroup.getPreference(0)
                updatePreference(preference, device.usbDevice, DeviceHolder(device))
            }
            else -> for (i in 0 until preferenceGroup.preferenceCount) {
                val preference = preferenceGroup.getPreference(i)
                val savedDevice = preference.extras.getParcelable<UsbDevice>("usb_device")
                when {
                    device.usbDevice == savedDevice -> updatePreference(preference, savedDevice, DeviceHolder(device))
                    else -> updatePreference(preference, savedDevice, DeviceHolder.EMPTY)
                }
            }
        }

    }

    /**
     * Binds one entry through the view model and supplies a click handler that returns a Boolean
     * to the view model.
     */
    private fun updatePreference(preference: Preference?, device: UsbDevice?, holder: DeviceHolder<*>) {
        // The cast is unchecked; callers here pass EMPTY, DeviceHolder(device) or
        // service.videoDevices.
        @Suppress("UNCHECKED_CAST")
        viewModel.bindUsbDevice(preference!!, device, holder as DeviceHolder<VideoDevice>) {
            // A device that is not the connected one is connected on click.
            val api = usbServiceFragment.binder as UsbServiceApi?
            if (api == null || device == null || api.videoDevices.value?.usbDevice == device) {
                false
            } else {
                api.disconnect()
                // requestPermission returns early while a camera is open, so it runs after the
                // disconnect on the USB thread.
                Handler(UsbHandlers.usbThread.looper).post { api.requestPermission(device) }
                true
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
    }
}
