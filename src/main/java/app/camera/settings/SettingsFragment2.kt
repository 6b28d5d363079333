/*
 * Builds the settings screen from the preference XML, fills the codec lists from a view model, and
 * attaches listeners to the toggles that check permissions, confirm analytics opt-out or react to
 * PiP changes. It also listens to the USB service as a DeviceListener and shows attached cameras
 * as entries of the "usb_devices" group. It registers in onCreatePreferences and onResume and
 * unregisters in onPause. Each entry stores its UsbDevice under the "usb_device" extra, and
 * bindUsbDevice sets every entry's title, summary, click target and enabled state. Summaries for a
 * ready video device load through Rx subscriptions kept in compositeDisposable, which is cleared
 * when the view is destroyed.
 */
package app.camera.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.DeviceChannel
import androidx.fragment.app.viewModels
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import app.diagnostics.AnalyticsEvents
import app.diagnostics.CrashlyticsHelper
import app.overlay.ui.ClickActionCallback
import app.transport.UsbDeviceClickListener
import app.utils.describeUsbDevice
import app.utils.hasMotionSensors
import app.utils.toSingle
import app.videostream.DeviceListener
import app.videostream.ServiceApi
import app.videostream.UsbServiceFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import optional.Holder
import permission.PermissionUtil
import pl.seltavan.R
import pl.seltavan.config.prefs.BitratePreference
import pl.seltavan.config.prefs.SingleChoicePreference
import pl.seltavan.config.prefs.StorageChooserPreference
import pl.seltavan.jni.VideoDevice
import pl.seltavan.usb.UsbService

class SettingsFragment2 : PreferenceFragmentCompat(), DeviceListener {

    /**
     * Supplies the names of the available video and audio encoders.
     */
    private val settingsViewModel by viewModels<CodecListViewModel>()
    /**
     * Resolved lazily on first access, which happens in onCreatePreferences when the fragment
     * already has a host.
     */
    val usbController by lazy { UsbServiceFragment.obtainFrom(this) }
    /**
     * Holds the summary subscriptions started by bindUsbDevice, so onDestroyView can stop them
     * from writing to preferences of a destroyed view.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {
        // Request code passed to setTargetFragment for the storage and bitrate dialogs.
        const val NONE = 0
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
        val prefs = AppPreferences(requireContext())

        // Nullable cast, so if the key is missing from the XML the codec listener receives null.
        val bitratePref = findPreference("pref_video_bitrate") as BitratePreference?

        //region Video/Audio configuration

        val codecPref = findPreference("pref_video_codec") as ListPreference?
        codecPref?.let { pref ->
            val videoEncoders = settingsViewModel.findVideoEncoders()
            // Entries and values come from the same list, so the stored value is the encoder name
            // as shown.
            pref.entries = videoEncoders.toTypedArray()
            pref.entryValues = videoEncoders.toTypedArray()
            // Video codec changes go to BitrateChangeListener together with the bitrate
            // preference.
            pref.onPreferenceChangeListener = BitrateChangeListener(bitratePref)
        }
        // Non-null casts, so the cast fails at runtime if either key is missing from the XML.
        val loopbackPref = findPreference("pref_audio_loopback_enabled") as SwitchPreference
        val recordAudioPref = findPreference("pref_record_audio_enabled") as SwitchPreference
        recordAudioPref.isChecked = prefs.isAudioRecordEnabled
        // Each switch's listener gets the other switch, so turning on recording turns loopback off
        // and the reverse, once RECORD_AUDIO is granted.
        recordAudioPref.onPreferenceChangeListener = PermissionSwitchListener(
            requireActivity(),
            loopbackPref
        )

        // The first() call below throws NoSuchElementException if this list is empty and no codec
        // value has been stored yet.
        val audioEncoders = settingsViewModel.findAudioEncoders()
        val audioCodecPref = findPreference("pref_audio_codec") as ListPreference?
        audioCodecPref?.let { pref ->
            pref.entries = audioEncoders.toTypedArray()
            pref.entryValues = audioEncoders.toTypedArray()
            // The default is set only when no value is stored; with encoders [A, B] the value
            // becomes A.
            if (pref.value == null)
                pref.value = audioEncoders.first()
        }
        loopbackPref.isChecked = prefs.isAudioLoopbackEnabled
        loopbackPref.onPreferenceChangeListener = PermissionSwitchListener(
            requireActivity(),
            recordAudioPref
        )

        //endregion

        //region Analytics configuration

        val userAnalytics = findPreference("pref_analytics") as SwitchPreference?
        userAnalytics?.let { pref ->
            pref.onPreferenceChangeListener = AnalyticsToggleListener(requireContext())
        }

        //endregion

        //Auto record configuration
        val autoRecord = findPreference("pref_record_auto") as CheckBoxPreference?
        autoRecord?.let {
            // The check state comes from AppPreferences, and enabling goes through
            // StoragePermissionListener.
            it.isChecked = prefs.isAutoRecordEnabled
            it.onPreferenceChangeListener = StoragePermissionListener(this)
        }

        //region Picture in Picture configuration

        val pipPref = findPreference("pref_picture_in_picture") as SwitchPreference?
        pipPref?.let {
            // Without PiP support the switch is disabled and labelled unavailable, but the
            // listener below is still attached.
            if (!prefs.hasPipFeature) {
                it.isEnabled = false
                it.summary = it.context.getString(R.string.unavailable)
            } else {
                it.isChecked = prefs.isPipEnabled
            }
            it.onPreferenceChangeListener = PipSettingsListener(prefs, this)
        }

        //endregion

        //region Motion actions configuration

        val vrActionPref = findPreference("pref_attach_action") as SingleChoicePreference?
        vrActionPref?.let {
            // Without motion sensors the "start_vr" choice is removed from the adapter, so it
            // cannot be picked.
            if (!requireContext().hasMotionSensors()) {
                it.adapter.remove("start_vr")
            }
        }

        //endregion

        usbController.withService { it.addListener(this) }
    }

    /**
     * Custom preference types open their own DialogFragment, which gets the preference key under
     * "key" and this fragment as its target; other types use the default dialog.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        //region Dialogs handling
        when {
            preference is StorageChooserPreference -> {
                val fragment = StorageChooserPreference.StorageDialog()
                val bundle = Bundle().apply { putString("key", preference.key) }
                fragment.arguments = bundle
                fragment.setTargetFragment(this, NONE)
                fragment.show(parentFragmentManager, "StorageChooserPreference")
            }
            preference is BitratePreference -> {
                val fragment = BitratePreference.BitrateDialogFragment()
                val bundle = Bundle().apply { putString("key", preference.key) }
                fragment.arguments = bundle
                fragment.setTargetFragment(this, NONE)
                fragment.show(
                    parentFragmentManager,
                    "BitratePreference"
                )
            }
            else -> super.onDisplayPreferenceDialog(preference)
        }
        //endregion
    }

    /**
     * A result with request code 1 turns the PiP switch on, but only if the device supports PiP
     * and it is now allowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val prefs = AppPreferences(requireContext())
        if (requestCode == 1 && prefs.hasPipFeature && prefs.isPipAllowed) {
            val pipPref = findPreference("pref_picture_in_picture") as SwitchPreference?
            pipPref?.isChecked = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the current subscriptions but leaves the container usable if the view
        // is created again.
        compositeDisposable.clear()
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(getString(com.samsungxr.R.string.app_name))
        // Paired with removeListener in onPause.
        usbController.withService { it.addListener(this) }
    }

    override fun onPause() {
        super.onPause()
        usbController.withService { it.removeListener(this) }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Only persisted switches are logged, with their key and their check state at click time.
        if (preference.isPersistent && preference is SwitchPreference) {
            AnalyticsEvents.logToggle(preference.key, preference.isChecked)
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onUsbDeviceAttached(service: ServiceApi, device: UsbDevice) {
        // Throws ClassCastException if the service is any other ServiceApi implementation.
        service as UsbService.LocalBinder

        // An unsupported device leaves the list unchanged.
        if (!service.isDeviceSupported(device)) return

        val dev = findPreference("usb_devices") as PreferenceGroup
        // A single entry is reused for the new device when it is empty or already holds it.
        if (dev.preferenceCount == 1 && dev.getPreference(0)?.extras?.getParcelable<UsbDevice>("usb_device").let { it == null || it == device }) {
            // For example, a lone placeholder entry with no device is rebound to the new camera
            // instead of a second entry being added.
            bindUsbDevice(dev.getPreference(0) ?: throw IndexOutOfBoundsException(), device, service.videoDevice)
        } else {
            // Otherwise the first entry that is empty or already holds this device is reused, and
            // a new screen is created only when none matches.
            for (i in 0 until dev.preferenceCount) {
                val pref = dev.getPreference(i) ?: throw IndexOutOfBoundsException()
                val prefDev = pref.extras.getParcelable<UsbDevice>("usb_device")
                if (prefDev == null || device == prefDev) {
                    bindUsbDevice(pref, device, service.videoDevice)
                    return
                }
            }
            // The new screen is bound before it is added to the group.
            val devScreen = preferenceManager.createPreferenceScreen(requireContext())
            bindUsbDevice(devScreen, device, service.videoDevice)
            dev.addPreference(devScreen)
        }
    }

    /**
     * A null device resets the first entry to the placeholder state, with no device.
     */
    override fun onUsbPermissionResult(service: ServiceApi, device: UsbDevice?, isGranted: Boolean) {
        val dev = findPreference("usb_devices") as PreferenceGroup
        if (device == null) {
            bindUsbDevice(
                dev.getPreference(0) ?: throw IndexOutOfBoundsException(),
                device,
                (service as UsbService.LocalBinder).videoDevice
            )
            return
        }

        for (i in 0 until dev.preferenceCount) {
            val pref = dev.getPreference(i) ?: throw IndexOutOfBoundsException()
            val compareDevice = pref.extras.getParcelable<UsbDevice>("usb_device")
            if (device != compareDevice) continue
            // The matching entry is removed while others remain, and the last entry is reset
            // instead, so the group keeps at least one entry for onUsbDeviceAttached to reuse.
            if (dev.preferenceCount > 1) {
                dev.removePreference(pref)
            } else {
                bindUsbDevice(pref, null, Holder.EMPTY)
            }
            break
        }
    }

    override fun onChannelOpened(service: ServiceApi, channel: DeviceChannel) {

    }

    /**
     * Rebinds every entry: the entry holding device.usbDevice gets the VideoDevice, and every
     * other entry gets Holder.EMPTY and shows not connected.
     */
    override fun onVideoDeviceReady(service: ServiceApi, device: VideoDevice) {
        val dev = findPreference("usb_devices") as PreferenceGroup
        for (i in 0 until dev.preferenceCount) {
            val pref = dev.getPreference(i) ?: throw IndexOutOfBoundsException()
            val compareDevice = pref.extras.getParcelable<UsbDevice>("usb_device")
            if (compareDevice == device.usbDevice) {
                bindUsbDevice(pref, compareDevice, Holder(device))
            } else {
                bindUsbDevice(pref, compareDevice, Holder.EMPTY)
            }
        }
    }

    /**
     * Shows the entry as a "plug in camera" placeholder when device is null, and as that device
     * otherwise. The entry links to DeviceSettingsFragment and loads a summary only when the held
     * VideoDevice belongs to this same UsbDevice.
     */
    fun bindUsbDevice(
        pref: Preference,
        device: UsbDevice?,
        service: Holder<VideoDevice>
    ) {
        if (device != null) {
            pref.isEnabled = true
            pref.extras.putParcelable("usb_device", device)
            pref.title = device.describeUsbDevice(requireContext())
            pref.onPreferenceClickListener = UsbDeviceClickListener(this, device)
            // For example, a ready VideoDevice for camera X bound to the entry for camera Y falls
            // to the else branch and reads not connected.
            if (service.isPresent && service.value().usbDevice == device) {
                pref.fragment = DeviceSettingsFragment::class.java.name
                // The summary is built from ConfigDevicePair on a computation thread and applied
                // on the main thread, and an error leaves the entry reading not connected.
                val disposable = service.value().toSingle()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { ConfigDevicePair(service, it) }
                    .subscribe(
                        { pref.summary = it.summary },
                        { pref.summary = getString(R.string.not_connected) }
                    )
                compositeDisposable.add(disposable)
            } else {
                pref.summary = getString(R.string.not_connected)
                pref.fragment = null
            }
        } else {
            pref.isEnabled = false
            pref.setTitle(R.string.plug_in_camera)
            pref.summary = getString(R.string.not_connected)
            pref.fragment = null
            // Removing the extra marks the entry as empty, so onUsbDeviceAttached can reuse it for
            // the next device.
            pref.extras.remove("usb_device")
        }
    }

    /**
     * Guards a switch that needs RECORD_AUDIO and, once the permission is held, turns off the
     * partner switch when this one is turned on. Turning a switch off is always accepted.
     */
    class PermissionSwitchListener(
        val activity: Activity,
        val switchPreference: SwitchPreference
    ) :
        Preference.OnPreferenceChangeListener {

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            return when {
                // Without the permission a request is made, with a callback that receives this
                // preference and this listener, and false rejects the change, so the switch stays
                // off for now.
                newValue == true && preference is SwitchPreference && !PermissionUtil.hasPermissions(
                    activity,
                    "android.permission.RECORD_AUDIO"
                ) -> {
                    PermissionUtil.PermissionRequest("android.permission.RECORD_AUDIO").also {
                        it.setActionCallback(ClickActionCallback(preference, this))
                    }.perform(activity)
                    false
                }
                // The permission is held, so the partner switch is unchecked and the change is
                // accepted.
                newValue == true -> {
                    switchPreference.isChecked = false
                    true
                }
                else -> true
            }
        }
    }

    /**
     * Handles the analytics switch: turning it on may enable crash reporting, and turning it off
     * asks for confirmation first.
     */
    class AnalyticsToggleListener(val context: Context) :
        Preference.OnPreferenceChangeListener {

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            val pref = preference as SwitchPreference
            return when {
                // Crash reporting is enabled only if the "firebase_crashlytics_collection_enabled"
                // flag in that shared preferences file is not already true. Otherwise the change
                // is accepted without the call.
                newValue == true && !context.getSharedPreferences(
                    "com.google.firebase.crashlytics",
                    Context.MODE_PRIVATE
                ).getBoolean(
                    "firebase_crashlytics_collection_enabled",
                    false
                ) -> {
                    CrashlyticsHelper.enableCrashReporting()
                    true
                }
                // Turning the switch off is rejected here, and a dialog asks for confirmation.
                // "No" leaves the switch on, and "yes" runs AnalyticsDisableListener with the
                // switch and this listener.
                newValue == false -> {
                    AlertDialog.Builder(context).apply {
                        setTitle(R.string.disable_analytics_dialog_title)
                        setMessage(R.string.disable_analytics_dialog_message)
                        setNegativeButton(android.R.string.no, null)
                        setPositiveButton(
                            android.R.string.yes,
                            AnalyticsDisableListener(pref, this@AnalyticsToggleListener)
                        )
                    }.create().show()
                    false
                }
                else -> true
            }
        }
    }
}
