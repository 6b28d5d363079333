/*
 * Supplies settings screens with preference listeners and keeps each camera entry's title and
 * summary in step with the attached USB device. querySupportedCodecs reports which of H.264 and
 * H.265 have a platform encoder. bindUsbDevice keeps at most one live config subscription per
 * preference in deviceSubscriptions and replaces it on each call. It also adds the subscription to
 * disposables, which is disposed when the observed lifecycle is destroyed. The nested listeners
 * gate switch changes: one behind a confirmation dialog for analytics, one behind the RECORD_AUDIO
 * permission.
 */
package pl.seltavan.config

import app.analytics.AnalyticsLogger
import app.analytics.enableCrashReporting
import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.hardware.usb.UsbDevice
import android.media.MediaCodecList
import android.media.MediaCodecList.REGULAR_CODECS
import android.media.MediaFormat
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import permission.PermissionHelper
import pl.seltavan.R
import pl.seltavan.jni.VideoDevice
import app.camera.settings.AnalyticsDisableListener
import app.camera.settings.DeviceConfig
import app.camera.settings.VideoCodec
import app.camera.settings.VideoPreferenceFragment
import timber.log.Timber
import app.util.device.CameraUtils
import app.util.FpsFormatter
import app.timing.Optional as DeviceHolder
import kotlin.reflect.KClass

/** Builds preference change listeners and binds USB devices to preferences. */
class ConfigurationViewModel(application: Application) : AndroidViewModel(application),
    DefaultLifecycleObserver {
    companion object {
        /**
         * Candidate codecs, in the order the result list keeps.
         */
        val codecs = arrayOf(VideoCodec.H264, VideoCodec.H265)
    }

    var targetClass: KClass<*> = VideoPreferenceFragment::class
    val disposables = CompositeDisposable()
    /**
     * Maps each bound preference to its current summary subscription, so a rebind can stop the old
     * one.
     */
    private val deviceSubscriptions = HashMap<Preference, Disposable>()
    val appContext: Context
        get() = getApplication<Application>()

    override fun onDestroy(owner: LifecycleOwner) {
        // A disposed CompositeDisposable disposes anything added later at once, so bindUsbDevice
        // calls after this no longer update summaries.
        disposables.dispose()
    }

    fun querySupportedCodecs(): List<VideoCodec> = MediaCodecList(
        REGULAR_CODECS
    ).run {
        codecs.filter { vc ->
            val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, vc.mimeType) }
            // A lookup that throws counts as unsupported, so one failing codec does not abort the
            // whole query.
            try {
                findEncoderForFormat(format) != null
            } catch (e: Exception) {
                Timber.w(e, "Failed to query Video codec for %s", format)
                false
            }
        }
    }

    class AnalyticsListener(val context: Context) : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, newValue: Any?) =
            (preference as SwitchPreference).let {
                // Switching on enables crash reporting only when the collection flag stored in the
                // crashlytics shared preferences is not already true. Otherwise the change is just
                // accepted.
                if (newValue == true && !context.getSharedPreferences(
                        "com.google.firebase.crashlytics",
                        MODE_PRIVATE
                    )
                        .getBoolean("firebase_crashlytics_collection_enabled", false)
                ) {
                    enableCrashReporting()
                    true
                } else if (newValue == false) {
                    // Switching off is refused here, so the switch keeps its value; the dialog's
                    // yes button gets the preference and this listener.
                    AlertDialog.Builder(context)
                        .setTitle(R.string.disable_analytics_dialog_title)
                        .setMessage(R.string.disable_analytics_dialog_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(
                            android.R.string.yes,
                            AnalyticsDisableListener(it, this)
                        ).create().show()
                    false
                } else {
                    true
                }
            }
    }

    class PermissionListener(
        val fragment: Fragment,
        val preference: SwitchPreference
    ) : Preference.OnPreferenceChangeListener {
        /**
         * registerForActivityResult must run before the fragment is started, so this listener has
         * to be built while the fragment is being created, as in onCreatePreferences.
         */
        val permissionLauncher: ActivityResultLauncher<String> =
            fragment.registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                // On grant the switch is turned on and its key logged as enabled. Nothing happens
                // on denial.
                if (granted) {
                    // Setting isChecked directly does not call the change listener again, so no
                    // second request is made. The stored value still reaches SharedPreferences
                    // listeners.
                    preference.isChecked = true
                    AnalyticsLogger.logEventFlag(preference.key, true)
                }
            }

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean =
            if (newValue == true &&
                !PermissionHelper.isGranted(fragment.requireContext(), Manifest.permission.RECORD_AUDIO)
            ) {
                // Returning false keeps the switch off until the permission result arrives.
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                false
            } else {
                true
            }
    }

    fun attachPermissionListener(fragment: Fragment, preference: SwitchPreference) {
        preference.onPreferenceChangeListener = PermissionListener(fragment, preference)
    }

    fun bindUsbDevice(
        preference: Preference,
        usbDevice: UsbDevice?,
        connectedDevice: DeviceHolder<VideoDevice>,
        clickListener: Preference.OnPreferenceClickListener?
    ) {
        // Removing it from the composite also disposes it, so a rebound preference never gets
        // summaries from an earlier device.
        deviceSubscriptions.remove(preference)?.let { disposables.remove(it) }
        if (usbDevice != null) {
            preference.isEnabled = true
            // The device is kept in the extras under usb_device and removed again when the
            // preference is unbound.
            preference.extras.apply {
                putParcelable("usb_device", usbDevice)
            }
            preference.title =
                CameraUtils.describeUsbDevice(usbDevice, appContext)
            preference.onPreferenceClickListener = clickListener
            // The config screen is linked only when the connected video device is this same USB
            // device; otherwise the lambda after ?: runs.
            connectedDevice.takeIf { it.isPresent() }
                ?.takeIf { it.get().usbDevice == usbDevice }?.let {
                    preference.fragment = targetClass.java.name
                    // Streams are read on the io scheduler and delivered on the main thread. The
                    // subscription ends with this view model or when the preference is bound again.
                    val device = it.get()
                    // The first source gives the stored row once, and concatWith starts the range
                    // stream only after it completes.
                    val configs = ConfigDatabase.getInstance().configs()
                    // A camera without a row yet shows the mode its default config selects.
                    configs.observeFrames(device.vendorId, device.productId)
                        .onErrorReturn { DeviceConfig(device.vendorId, device.productId) }.toFlowable()
                        .concatWith(configs.observeRange(device.vendorId, device.productId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { config ->
                            // The current mode: format, frame size and frame rate of the stored row
                            // (0 = the frame's default interval, as the stream opens it).
                            val mode = config.toStreamConfig(device)
                            val interval = if (config.frameInterval != 0) config.frameInterval else mode.frame.defaultFrameInterval
                            appContext.getString(R.string.current_device_summary, mode.format.colorFormat.name,
                                mode.frame.width, mode.frame.height, FpsFormatter.formatFps(interval))
                        }
                        .subscribe({ summary -> preference.summary = summary }) { error ->
                            // Only a NoDeviceConfigException also disables the entry. Any other
                            // error changes just the message text.
                            if (error is NoDeviceConfigException) {
                                preference.isEnabled = false
                                preference.summary = appContext.getString(R.string.no_config_error)
                            } else {
                                preference.summary = appContext.getString(R.string.usb_device_error_msg)
                            }
                        }
                        .addTo(disposables)
                        .also { deviceSubscriptions[preference] = it }
                } ?: {
                // Reached when no video device is connected or it is a different USB device. The
                // entry stays enabled and its click listener still applies.
                preference.summary = appContext.getString(R.string.not_connected)
                preference.fragment = null
                Unit
            }()
        } else {
            // With no USB device the entry is disabled and reset to the plug-in prompt.
            preference.isEnabled = false
            preference.setTitle(R.string.plug_in_camera)
            preference.summary = appContext.getString(R.string.not_connected)
            preference.fragment = null
            preference.extras.remove("usb_device")
        }
    }
}
