/*
 * Builds a non-cancelable report dialog for a USB camera error from the exception, device and
 * settings intent that newInstance stores in the arguments. The branches are tested in a fixed
 * order and the first match wins: AudioException, then UVC busy (code -6), then lost connection,
 * then recoverable, then everything else. Send, Cancel and Settings go to onClick, which logs an
 * analytics event and the exception, opens settings, records to Crashlytics on Send, and finishes
 * the activity for unrecoverable errors. The busy and connection-lost branches swap in their own
 * Retry listener, so that button skips onClick.
 */
package app.analytics

import android.app.Dialog
import android.content.DialogInterface
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.diagnostics.ErrorMessages
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import app.util.device.CameraUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import pl.seltavan.R
import pl.seltavan.config.ConfigureActivity
import pl.seltavan.jni.AudioException
import pl.seltavan.jni.UVCException
import pl.seltavan.usb.UsbConnectionException
import io.noties.markwon.Markwon

class UsbErrorDialog : DialogFragment(), DialogInterface.OnClickListener {

  val exception: Throwable? by lazy {
    arguments?.getSerializable("exception") as Throwable?
  }

  val usbDevice: UsbDevice? by lazy {
    arguments?.getParcelable("usb_device")
  }

  /**
   * This is cached after first use, so the action that onClick sets stays on the same Intent
   * object. Without a passed intent it falls back to one targeting ConfigureActivity.
   */
  val settingsIntent: Intent by lazy {
    arguments?.getParcelable("action.settings")
      ?: Intent(requireContext(), ConfigureActivity::class.java)
  }

  val navigatorProvider: UsbServiceFragment by lazy {
    UsbServiceFragment.obtain(this)
  }

  /**
   * A null exception counts as recoverable because both negative type checks pass. For example, an
   * IOException gives true, while an IllegalStateException gives false and makes Cancel and Send
   * finish the activity.
   */
  val recoverableCheck: Boolean by lazy {
    exception !is RuntimeException && exception !is Error
  }

  val connectionLostCheck: Boolean by lazy {
    // This is true for any UsbConnectionException, or for a UVCException whose errorCode is -1.
    // Any other type yields null from the safe cast, which fails the comparison.
    exception is UsbConnectionException || (exception as? UVCException)?.errorCode == -1
  }

  val busyErrorCheck: Boolean by lazy {
    (exception as? UVCException)?.errorCode == -6
  }

  init {
    // Back and outside taps are ignored, so the user has to choose a button. Only the
    // connection-lost branch turns cancelling back on.
    isCancelable = false
  }

  companion object ErrorDialogFactory {
    /**
     * The bundle keys here must match the ones the lazy properties read back. Any argument may be
     * null.
     */
    fun newInstance(
      usbDevice: UsbDevice?,
      exception: Throwable?,
      settingsAction: Intent?
    ): UsbErrorDialog {
      val dialog = UsbErrorDialog()
      val args = Bundle()
      args.putSerializable("exception", exception)
      args.putParcelable("usb_device", usbDevice)
      args.putParcelable("action.settings", settingsAction)
      dialog.arguments = args

      return dialog
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // get device name if exists
    val usbDeviceName =
      usbDevice
        ?.let { CameraUtils.describeUsbDevice(it, requireContext()) }
        ?: getString(R.string.not_connected)

    val d = AlertDialog.Builder(requireContext())

    // actions
    d.setTitle(R.string.report_error)
    // These are defaults that every branch keeps, except busy and connection-lost, which replace
    // the positive button.
    d.setPositiveButton(R.string.send, this@UsbErrorDialog)
    d.setNegativeButton(R.string.cancel, this@UsbErrorDialog)

    val markdown = Markwon.create(requireContext())

    when {
      // The exception itself is tested here, unlike the DVR dialog, which looks at the cause.
      exception is AudioException -> {
        d.setTitle(R.string.audio_error_title)
        d.setNeutralButton(R.string.settings, this@UsbErrorDialog)
        d.setMessage(
          markdown
            .toMarkdown(
              String.format(
                ErrorMessages.readRawResource(resources, R.raw.error_audio),
                ErrorMessages.getErrorMessage(exception, requireContext())
              )
            ))
      }
      busyErrorCheck -> {
        d.setTitle(R.string.error_title)
        // render icon
        d.setIcon(R.drawable.ic_baseline_autorenew_24)
        // retry actions
        d.setPositiveButton(R.string.retry) { _, which ->
          when (which) {
            BUTTON_POSITIVE -> {
              // The reset request goes to navigatorProvider.whenBound, and the value it receives
              // is cast to UsbServiceApi.
              navigatorProvider.whenBound { (it as UsbServiceApi).resetDevice() }
            }
          }
        }

        d.setMessage(
          markdown
            .toMarkdown(
              String.format(
                ErrorMessages.readRawResource(resources, R.raw.error_busy),
                ErrorMessages.getErrorMessage(exception, requireContext()),
                usbDeviceName
              )
            ))
      }
      connectionLostCheck -> {
        // This is the only branch that lets the user cancel, so a lost connection can be dismissed
        // without answering.
        isCancelable = true

        d.setTitle(R.string.error_title)
        // render icon
        d.setIcon(R.drawable.ic_baseline_autorenew_24)
        // retry actions
        d.setPositiveButton(R.string.retry) { dialog, _ ->
          dialog.dismiss()
        }
        // The error_io template takes the error message first and the device name second, the same
        // order as error_busy.
        d.setMessage(
          markdown
            .toMarkdown(
              String.format(
                ErrorMessages.readRawResource(resources, R.raw.error_io),
                ErrorMessages.getErrorMessage(exception, requireContext()),
                usbDeviceName
              )
            ))
      }
      recoverableCheck -> {
        d.setNeutralButton(R.string.settings, this@UsbErrorDialog)
        // The report templates take the device name first and the error message second, the
        // reverse of the busy and io templates.
        d.setMessage(
          markdown
            .toMarkdown(
              String.format(
                ErrorMessages.readRawResource(resources, R.raw.report),
                usbDeviceName, ErrorMessages.getErrorMessage(exception, requireContext())
              )
            ))
      }
      else -> {
        d.setMessage(
          markdown
            .toMarkdown(
              String.format(
                ErrorMessages.readRawResource(resources, R.raw.report_unrecoverable),
                usbDeviceName, ErrorMessages.getErrorMessage(exception, requireContext())
              )
            ))
      }
    }

    return d.create()
  }

  /**
   * This runs for Send, Cancel and Settings in every branch except the replaced Retry buttons, and
   * each click logs one analytics event.
   */
  override fun onClick(dialog: DialogInterface, which: Int) {
    AnalyticsLogger.analytics
      .logEvent(
        "error_report_response",
        Bundle().apply {
          // When the exception is null, the safe call makes this the string "null".
          putString(
            "exc",
            exception?.javaClass.toString()
          )
          putString(
            "positive_answer",
            (which == BUTTON_POSITIVE).toString()
          )
          val error = exception
          // Only a UVCException carries errorCode and errno, so other exceptions log without these
          // keys.
          if (error is UVCException) {
            putString("error_code", error.errorCode.toString())
            putString("errno", error.errno.toString())
          }
        }
      )
    Timber.i("report exception: %s", exception?.toString())
    Timber.e(exception)
    when (which) {
      BUTTON_NEUTRAL -> {
        // open settings
        val confIntent = settingsIntent
        // The same cached Intent is changed in place and then started with an action chosen by the
        // exception type.
        if (exception is AudioException) {
          confIntent.action = "action.CONFIGURE_AUDIO"
        } else {
          confIntent.action = "action.CONFIGURE_CURRENT_DEVICE"
        }
        startActivity(confIntent)
      }
      BUTTON_NEGATIVE -> {
        // Cancel closes the host activity only for unrecoverable errors, meaning RuntimeException
        // or Error.
        if (!recoverableCheck) {
          activity?.finish()
        }
      }
      BUTTON_POSITIVE -> {
        // Only the Send answer uploads the exception to Crashlytics, and then it applies the same
        // finish rule as Cancel.
        exception?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        if (!recoverableCheck) {
          activity?.finish()
        }
      }
    }
  }
}
