/*
 * Top-level TV settings screen. It fills its preferences from the app settings and keeps a
 * "usb_devices" group in step with the cameras the USB service reports. onCreatePreferences
 * inflates the XML, seeds one placeholder entry and wires the codec, audio, analytics, auto-record
 * and picture-in-picture preferences. Once the service binds, it binds one entry per listed
 * device. The attach, detach and video-connect callbacks then rebind, add or remove entries,
 * always through bindDevicePreference. The device listener and the mixer subscription live between
 * onStart and onStop.
 */
package app.listeners

import android.hardware.usb.UsbDevice
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.viewModels
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import androidx.preference.SwitchPreference

import app.analytics.AnalyticsLogger
import app.camera.settings.PreferenceChangeHandler
import app.timing.Optional as DeviceHolder

import app.usb.UsbServiceApi
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceFragment

import pl.seltavan.R
import pl.seltavan.config.ConfigurationViewModel
import pl.seltavan.config.prefs.AudioMixerPreference
import pl.seltavan.config.prefs.BitratePreference
import pl.seltavan.config.prefs.SingleChoicePreference
import pl.seltavan.jni.VideoDevice
import pl.seltavan.usb.UsbService

import app.camera.settings.AppSettings
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class MainSettingsFragment : LeanbackPreferenceFragmentCompat(), UsbDeviceListener
{
  // Scoped to this fragment itself, so the view model is not shared with the host activity.
  val configViewModel by viewModels<ConfigurationViewModel>({ this })

  // Cleared in onStop rather than disposed, so it still accepts new subscriptions after the next
  // onStart.
  val usbSubscriptions = CompositeDisposable()
  private val subscriptions    = CompositeDisposable()
  // The service fragment is obtained on first access, not when this fragment is constructed.
  private val usbServiceLazy   = lazy { UsbServiceFragment.obtain(this) }
  val usbServiceFragment: UsbServiceFragment get() = this.usbServiceLazy.value

  // Registered as a field initializer, since the Activity Result API needs launchers registered
  // before the fragment is started.
  val permissionLauncher = registerForActivityResult(RequestMultiplePermissions()) { permissions ->
    // Auto-record is switched on only when every requested storage permission was granted.
    if(permissions.values.all { it == true })
      findPreference<CheckBoxPreference>("pref_record_auto")?.isChecked = true
  }
  val intentLauncher     = registerForActivityResult(StartActivityForResult()) {
    // Back from the system's picture-in-picture setting: the switch turns on once it is allowed.
    with(AppSettings(requireContext())) {
      if(hasPipFeature() && canUsePictureInPicture())
        findPreference<SwitchPreference>("pref_picture_in_picture")?.isChecked = true
    }
  }

  // The click listener returns false, so the click is not consumed and the preference's default
  // click handling still runs after the permission check.
  fun bindDevicePreference(pref: Preference, device: UsbDevice?, videoDevice: DeviceHolder<VideoDevice>)
  {
    configViewModel.bindUsbDevice(pref, device, videoDevice, Preference.OnPreferenceClickListener {
      // A camera that is not open yet is asked for; an open one opens its settings screen.
      usbServiceFragment.whenBound { api -> if(device != null && !api.videoDevices.isPresent) api.requestPermission(device) }
      false
    })
  }

  override fun onAttachedUsbDevice(api: UsbServiceApi, device: UsbDevice)
  {
    // Fails unless the service hands over its LocalBinder.
    api as UsbService.LocalBinder

    // Unsupported devices leave the list untouched.
    if(!api.isSupported(device)) return

    val usbDevices = this.findPreference<Preference>("usb_devices")!! as PreferenceGroup

    // A single entry is reused when it shows no device or already shows this device.
    if(usbDevices.preferenceCount == 1 && usbDevices.getPreference(0).extras
        .getParcelable<UsbDevice>("usb_device").let { it == null || it == device })
      // Example: a list holding only the placeholder, whose extras have no usb_device, reuses that
      // entry for the first camera instead of adding a second one.
      bindDevicePreference(usbDevices.getPreference(0), device, api.videoDevices)

    else
    {
      // Otherwise the first entry that is empty or already holds this device is rebound, and the
      // return keeps a duplicate from being appended.
      for(i in 0 until usbDevices.preferenceCount)
      {
        val preference = usbDevices.getPreference(i)
        val usbDevice  = preference.extras.getParcelable<UsbDevice>("usb_device")

        when
        {
          usbDevice == null || device == usbDevice ->
          {
            bindDevicePreference(preference, device, api.videoDevices)

            return
          }
        }
      }

      // Reached only when no entry matched, so a new screen is bound and appended for this device.
      preferenceManager.createPreferenceScreen(requireContext()).also { child ->
        bindDevicePreference(child, device, api.videoDevices)
        usbDevices.addPreference(child)
      }
    }
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
  {
    // Inflated first, because every findPreference below looks up keys defined in this XML.
    setPreferencesFromResource(R.xml.leanback_preferences, rootKey)

    // Hands the view model the camera settings fragment class before any device entry is bound.
    configViewModel.targetClass = UsbCameraPreferenceFragment::class

    val usbDevices: PreferenceGroup?

    with(AppSettings(requireContext())) {

      usbDevices = findPreference<PreferenceGroup>("usb_devices")

      usbDevices?.apply {
        val preference = preferenceManager.createPreferenceScreen(requireContext())

        // Cleared so the placeholder starts with no child preferences.
        preference.removeAll()

        // The placeholder is bound with no device and an empty holder, so clicking it requests no
        // permission until a camera appears.
        bindDevicePreference(preference, null, DeviceHolder<VideoDevice>())

        addPreference(preference)
      }

      val bitrate = findPreference<BitratePreference>("pref_video_bitrate")
      val codec   = findPreference<ListPreference>("pref_video_codec")

      codec?.let { pref ->
        configViewModel.querySupportedCodecs().also { codecs ->

          pref.entries = codecs.map { it.displayName }.toTypedArray()
          pref.entryValues = codecs.map { it.mimeType }.toTypedArray()
          // The change handler is given the bitrate preference, which is null if the XML has no
          // "pref_video_bitrate".
          pref.onPreferenceChangeListener = PreferenceChangeHandler(bitrate, 1)
        }
      }

      val loopback = findPreference<SwitchPreference>("pref_audio_loopback_enabled")

      loopback?.let { pref ->
        pref.isChecked = isAudioLoopbackEnabled()
        configViewModel.attachPermissionListener(this@MainSettingsFragment, pref)
      }

      val audio = findPreference<SwitchPreference>("pref_record_audio_enabled")

      audio?.let { pref ->
        pref.isChecked = isRecordAudioEnabled()
        configViewModel.attachPermissionListener(this@MainSettingsFragment, pref)
      }
      findPreference<SwitchPreference>("pref_analytics")
        ?.let { pref ->
          pref.onPreferenceChangeListener = ConfigurationViewModel.AnalyticsListener(requireContext())
        }

      findPreference<CheckBoxPreference>("pref_record_auto")?.let { pref ->
        pref.isChecked = isAutoRecordEnabled()
        pref.onPreferenceChangeListener = PrefChangeListener(this@MainSettingsFragment, 1)
      }
      findPreference<SwitchPreference>("pref_picture_in_picture")?.let { pref ->
        if(!hasPipFeature())
        {
          val errorString = pref.context.getString(R.string.unavailable)

          pref.isEnabled = false
          pref.summary = errorString
        }
        else
        {
          pref.isChecked = isPipEnabled()
        }
        // Attached in both branches, including when the preference was disabled above for lack of
        // the feature.
        pref.onPreferenceChangeListener = PipPreferenceListener(this, this@MainSettingsFragment)
      }
      // The start_vr choice is removed from the attach actions offered on this screen.
      findPreference<SingleChoicePreference>("pref_attach_action")
        ?.let { pref ->
          pref.adapter.remove("start_vr")
        }
    }

    usbServiceFragment.whenBound { api ->
      // Every device the service lists gets an entry: the existing ones are reused in order and
      // a new screen is added for each further device.
      api.devices.forEachIndexed { index, device ->
        val preference = if(index == usbDevices!!.preferenceCount)
          // A new screen is created only when index equals the current count. Example: with one
          // placeholder and two devices, device 0 reuses the placeholder and device 1 gets a new
          // screen. usbDevices is force-unwrapped here, so a layout without the group throws.
          preferenceManager.createPreferenceScreen(requireContext()).also { it.removeAll(); usbDevices.addPreference(it) }
        else usbDevices.getPreference(index)
        bindDevicePreference(preference, device, api.videoDevices)
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    // Disposes the lifetime subscriptions; the USB ones were already cleared in onStop.
    with(subscriptions) {
      dispose()
    }
  }

  override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice?, closed: Boolean)
  {
    val usbDevices = findPreference<Preference>("usb_devices")!! as PreferenceGroup

    when(device)
    {
      // A null device rebinds the first entry, with the service's video devices read through the
      // LocalBinder cast.
      null -> bindDevicePreference(usbDevices.getPreference(0), device, (api as UsbService.LocalBinder).videoDevices)
      else ->
        for(i in 0 until usbDevices.preferenceCount)
        {
          val preference = usbDevices.getPreference(i)

          // Compares the detached device with each entry's stored usb_device by equality, so only
          // the matching entry is changed.
          when(device)
          {
            preference.extras.getParcelable<UsbDevice>("usb_device") ->
            {
              when
              {
                // The last remaining entry is kept as an empty placeholder instead of being
                // removed, so this path never empties the group.
                usbDevices.preferenceCount > 1 -> usbDevices.removePreference(preference)
                else                           -> bindDevicePreference(preference, null, DeviceHolder<VideoDevice>())
              }

              // Stops at the first match, which also ends iteration right after the group has been
              // modified.
              break
            }
          }
        }
    }
  }

  override fun onPreferenceTreeClick(preference: Preference): Boolean
  {
    // Tracks only enabled switches. Tracking never consumes the click.
    if(preference.isEnabled)
    {
      when(preference)
      {
        is SwitchPreference -> AnalyticsLogger.logEventFlag(preference.key, preference.isChecked)
      }
    }

    // The base class still decides the click result.
    return super.onPreferenceTreeClick(preference)
  }

  override fun onStart()
  {
    super.onStart()

    activity?.setTitle(getString(R.string.app_name))

    // The listener is added only once the service binds; onStop removes it through the same
    // whenBound.
    usbServiceFragment.whenBound { api ->
      api.addDeviceListener(this)
      // The mixer preference is optional; its levels are followed until the next stop.
      findPreference<AudioMixerPreference>("audio_mixer")?.let { mixer ->
        usbSubscriptions.add(api.audioController.observeVolume().observeOn(AndroidSchedulers.mainThread()).subscribe(mixer.rmsListener))
      }
    }
  }

  override fun onStop()
  {
    super.onStop()

    with(usbSubscriptions) {
      clear()
    }

    usbServiceFragment.whenBound { api -> api.removeDeviceListener(this) }
  }

  override fun onVideoDeviceConnected(api: UsbServiceApi, device: VideoDevice)
  {
    val usbDevices = this.findPreference<Preference>("usb_devices")!! as PreferenceGroup

    // Every entry is rebound. An entry whose usb_device equals the connected camera's device gets
    // that camera, and every other entry gets an empty holder.
    for(i in 0 until usbDevices.preferenceCount)
    {
      val preference = usbDevices.getPreference(i)
      val usbDevice  = preference.extras.getParcelable<UsbDevice>("usb_device")

      when(usbDevice)
      {
        device.usbDevice ->
          bindDevicePreference(preference, usbDevice, DeviceHolder(device))

        else             -> bindDevicePreference(preference, usbDevice, DeviceHolder<VideoDevice>())
      }
    }
  }

  // Errors are ignored on this screen.
  override fun onUsbDeviceError(api: UsbServiceApi, error: UsbDeviceError)
  {}
}
