package app.listeners

import android.hardware.usb.UsbDevice
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.viewModels
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference

import bindings.DeviceBindingCallback

import callbacks.ServiceAttachCallback
import app.usb.ServiceCallback
import callbacks.ServiceReleaseCallback

import device.UsbApi
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceFragment

import intents.IntentResultCallback

import pl.seltavan.R
import pl.seltavan.config.ConfigurationViewModel
import pl.seltavan.config.prefs.BitratePreference
import pl.seltavan.config.prefs.SingleChoicePreference
import pl.seltavan.jni.VideoDevice
import pl.seltavan.usb.UsbService

import results.ResultCallback

import app.camera.settings.AppSettings
import settings.BitrateUpdateListener

import subscriptions.SubscriptionManager

import tracking.PreferenceTracker

import util.Maybe

/**
 * The "usb_devices" group holds one entry per attached device, with at least one entry bound to no
 * device.
 */
class MainSettingsFragment : z0.e_2(), UsbDeviceListener
{
  // Scoped to this fragment, so it lives only as long as this fragment.
  val configViewModel by viewModels<ConfigurationViewModel>({ this })

  // usbSubscriptions are cleared on every stop; subscriptions are disposed only on destroy.
  private val usbSubscriptions = SubscriptionManager()
  private val subscriptions    = SubscriptionManager()
  private val usbServiceLazy   = lazy { UsbServiceFragment.obtain(this) }
  val usbServiceFragment: UsbServiceFragment get() = this.usbServiceLazy.value

  // Result launchers must be registered during initialization, before the fragment is created.
  val permissionLauncher = registerForActivityResult(c.c_2(), ResultCallback(this, 25))
  val intentLauncher     = registerForActivityResult(StartActivityForResult(), IntentResultCallback(this, 15))

  fun bindDevicePreference(pref: Preference, device: UsbDevice?, videoDevice: Maybe<VideoDevice>)
  {
    configViewModel.bindUsbDevicePreference(pref, device, videoDevice, DeviceBindingCallback(this, device, 6))
  }

  override fun onAttachedUsbDevice(api: UsbApi?, device: UsbDevice)
  {
    // Fails unless the service hands over a LocalApi; a null api fails as well.
    api as UsbService.LocalApi

    // Devices the api does not accept leave the list untouched.
    if(!api.accepts(device)) return

    val usbDevices = this.findPreference<Preference>("usb_devices")!! as PreferenceGroup

    // With a single entry, the new device is bound to it whatever it showed before.
    if(usbDevices.preferenceCount == 1)
      bindDevicePreference(usbDevices.getPreference(0), device, api.connectedVideoDevice())

    else
    {
      for(i in 0 until usbDevices.preferenceCount)
      {
        val preference = usbDevices.getPreference(i)
        val usbDevice  = preference.extras.getParcelable<UsbDevice>("usb_device")

        when
        {
          // Reuses the first placeholder (no stored device) or the entry already showing this
          // device. Returning here prevents a duplicate entry.
          usbDevice == null || device == usbDevice ->
          {
            bindDevicePreference(preference, device, api.connectedVideoDevice())

            return
          }
        }
      }

      // No reusable entry was found, so a new screen is appended for this device.
      preferenceManager.createPreferenceScreen(requireContext()).also { child ->
        bindDevicePreference(child, device, api.connectedVideoDevice())
        usbDevices.addPreference(child)
      }
    }
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
  {
    setPreferencesFromResource(R.xml.leanback_preferences, rootKey)

    configViewModel.deviceFragmentClass = UsbCameraPreferenceFragment::class

    val usbDevices: PreferenceGroup?

    with(AppSettings(requireContext())) {

      usbDevices = findPreference<PreferenceGroup>("usb_devices")

      usbDevices?.apply {
        val preference = preferenceManager.createPreferenceScreen(requireContext())

        preference.g0()

        // A placeholder with no device keeps the group non-empty until the service reports
        // devices.
        bindDevicePreference(preference, null, Maybe.EMPTY as Maybe<VideoDevice>)

        addPreference(preference)
      }

      val bitrate = findPreference<BitratePreference>("pref_video_bitrate")
      val codec   = findPreference<ListPreference>("pref_video_codec")

      // Labels and values come from one list, so their indices match. The bitrate listener may
      // receive a null preference.
      codec?.let { pref ->
        configViewModel.videoCodecs().also { codecs ->

          pref.c0(codecs.map { it.label }.toTypedArray())
          pref.f0 = codecs.map { it.value }.toTypedArray()
          pref.e = BitrateUpdateListener(bitrate, 1)
        }
      }

      val loopback = findPreference<SwitchPreference>("pref_audio_loopback_enabled")

      loopback?.let { pref ->
        pref.a0(isAudioLoopbackEnabled())
        configViewModel.bindAudioSwitch(this@MainSettingsFragment, pref)
      }

      val audio = findPreference<SwitchPreference>("pref_record_audio_enabled")

      audio?.let { pref ->
        pref.a0(isRecordAudioEnabled())
        configViewModel.bindAudioSwitch(this@MainSettingsFragment, pref)
      }
      findPreference<SwitchPreference>("pref_analytics")
        ?.let { pref ->
          pref.e = ConfigurationViewModel.AnalyticsListener(requireContext())
        }

      findPreference<CheckBoxPreference>("pref_record_auto")?.let { pref ->
        pref.a0(isRecordAutoEnabled())
        pref.e = SettingsChangeListener(this@MainSettingsFragment, 1)
      }
      // Without picture-in-picture support the stored value is not loaded, but the change listener
      // is attached in both cases.
      findPreference<SwitchPreference>("pref_picture_in_picture")?.let { pref ->
        if(!isPictureInPictureSupported())
        {
          val errorString = pref.context.getString(R.string.unavailable)

          pref.P(false)
          pl.seltavan.R(errorString)
        }
        else
        {
          pref.a0(isPictureInPictureEnabled())
        }
        pref.e = PictureInPictureChangeListener(this, this@MainSettingsFragment)
      }
      // "start_vr" is never offered as an attach action on this screen.
      findPreference<SingleChoicePreference>("pref_attach_action")
        ?.let { pref ->
          pref.choices.remove("start_vr")
        }
    }

    // usbDevices is passed as is, even when the group is missing from the resource.
    usbServiceFragment.withService(ServiceCallback(usbDevices, this, 3))
  }

  override fun onDestroy() {
    super.onDestroy()

    with(subscriptions) {
      dispose()
    }
  }

  override fun onDetachedUsbDevice(api: UsbApi, device: UsbDevice?, closed: Boolean)
  {
    val usbDevices = findPreference<Preference>("usb_devices")!! as PreferenceGroup

    when(device)
    {
      // A null device rebinds entry 0 to whatever the api reports as connected. The cast fails for
      // any non-LocalApi.
      null -> bindDevicePreference(usbDevices.getPreference(0), device, (api as UsbService.LocalApi).connectedVideoDevice())
      else ->
        for(i in 0 until usbDevices.preferenceCount)
        {
          val preference = usbDevices.getPreference(i)

          when(device)
          {
            // Extra entries for the detached device are removed. The last remaining entry is reset
            // to a placeholder instead, so the group never empties.
            preference.extras.getParcelable<UsbDevice>("usb_device") ->
            {
              when
              {
                usbDevices.preferenceCount > 1 -> usbDevices.removePreference(preference)
                else                           -> bindDevicePreference(preference, null, Maybe.EMPTY as Maybe<VideoDevice>)
              }

              // Only the first matching entry is handled.
              break
            }
          }
        }
    }
  }

  override fun onPreferenceTreeClick(preference: Preference): Boolean
  {
    // Tracks only switches for which w() holds. Tracking never consumes the click.
    if(preference.w())
    {
      when(preference)
      {
        is SwitchPreference -> PreferenceTracker.track(preference.key, preference.isChecked)
      }
    }

    return super.onPreferenceTreeClick(preference)
  }

  override fun onStart()
  {
    super.onStart()

    activity?.setTitle(getString(R.string.app_name))

    // Paired with the release callback in onStop.
    usbServiceFragment.withService(ServiceAttachCallback(this, 5))
  }

  override fun onStop()
  {
    super.onStop()

    with(usbSubscriptions) {
      clear()
    }

    usbServiceFragment.withService(ServiceReleaseCallback(this, 6))
  }

  override fun onVideoDeviceConnected(api: UsbApi, device: VideoDevice)
  {
    val usbDevices = this.findPreference<Preference>("usb_devices")!! as PreferenceGroup

    // Rebinds every entry. The one whose stored device matches gets the video device; all others
    // get an empty one.
    for(i in 0 until usbDevices.preferenceCount)
    {
      val preference = usbDevices.getPreference(i)
      val usbDevice  = preference.extras.getParcelable<UsbDevice>("usb_device")

      when(usbDevice)
      {
        device.usbDevice ->
          bindDevicePreference(preference, usbDevice, Maybe(device))

        else             -> bindDevicePreference(preference, usbDevice, Maybe.EMPTY as Maybe<VideoDevice>)
      }
    }
  }

  override fun onUsbDeviceError(api: UsbApi, error: UsbDeviceError?)
  {}
}
