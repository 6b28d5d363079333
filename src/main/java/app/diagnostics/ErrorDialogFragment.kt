/*
 * Shows a non-cancelable error alert. newInstance stores an exception, an optional USB device and
 * an optional settings intent as fragment arguments, and lazy properties read them back.
 * onCreateDialog checks the derived flags in the order busy, I/O, then recoverable. The first
 * match picks the title, icon, buttons and a raw-resource message template, which is filled with
 * the error text and a device description. onClick logs the response to analytics and the app log,
 * then records the exception, opens settings or finishes the activity. The positive buttons in the
 * busy and I/O cases go to MaterialRenderer rather than to onClick.
 */
package app.diagnostics

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.logging.AppLog
import app.utils.describeUsbDevice
import app.videostream.UsbServiceFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import pl.seltavan.R
import pl.seltavan.config.ConfigureActivity
import pl.seltavan.jni.UVCException
import pl.seltavan.usb.UsbConnectionException
import spans.SpanFormatter

class ErrorDialogFragment : DialogFragment(), DialogInterface.OnClickListener {

    val exception: Throwable? by lazy {
        arguments?.getSerializable("exception") as Throwable?
    }
    val usbDevice by lazy {
        arguments?.getParcelable<UsbDevice?>("usb_device")
    }
    /**
     * Falls back to an intent for ConfigureActivity when no settings intent was passed; onClick
     * sets its action before launching it.
     */
    val settingsIntent by lazy {
        arguments?.getParcelable<Intent>("action.settings")
            ?: Intent(requireContext(), ConfigureActivity::class.java)
    }

    val dialogParent by lazy {
        UsbServiceFragment.obtainFrom(this)
    }

    // only checked exceptions count as recoverable
    val recoverable by lazy {
        // A null exception passes both checks, so a dialog without an exception is treated as
        // recoverable.
        exception !is RuntimeException && exception !is Error
    }

    // connection failure or UVC error code -1
    val ioError by lazy {
        // The local copy lets the smart cast to UVCException apply when errorCode is read.
        val e = exception
        e is UsbConnectionException || (e is UVCException && e.errorCode == -1)
    }

    // UVC error code -6
    val busyError by lazy {
        val e = exception
        e is UVCException && e.errorCode == -6
    }

    init {
        // Back press and outside taps are ignored by default; only the I/O branch of
        // onCreateDialog re-enables them.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val e = exception

        // Describes the passed device, or falls back to the not-connected string when none was
        // given.
        val uvcInfo: String = usbDevice?.let {
            describeUsbDevice(it, requireContext())
        } ?: getString(R.string.not_connected)

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.report_error)
        builder.setPositiveButton(R.string.send, this)
        builder.setNegativeButton(R.string.cancel, this)

        val spanFormatter = SpanFormatter.create(requireContext())
        // Branches are tested top-down, so a UVCException with code -6 always shows as busy, and
        // code -1 or a connection failure shows as I/O, before recoverability is considered.
        when {
            busyError -> {
                builder.setTitle(R.string.error_title)
                builder.setIcon(R.drawable.ic_baseline_autorenew_24)
                // This replaces the send button set above, so a click here reaches
                // MaterialRenderer with code 0 instead of onClick.
                builder.setPositiveButton(R.string.retry, MaterialRenderer(this, 0))
                // The busy and I/O templates take the error text first and the device description
                // second.
                builder.setMessage(
                    spanFormatter.toSpanned(
                        String.format(
                            ErrorMessages.readRawResource(
                                resources,
                                R.raw.error_busy
                            ),
                            ErrorMessages.getErrorMessage(e, requireContext()),
                            uvcInfo
                        )
                    )
                )
            }
            ioError -> {
                isCancelable = true
                builder.setTitle(R.string.error_title)
                builder.setIcon(R.drawable.ic_baseline_autorenew_24)
                // Same replacement as the busy case, but with code 1.
                builder.setPositiveButton(R.string.retry, MaterialRenderer(this, 1))
                builder.setMessage(
                    spanFormatter.toSpanned(
                        String.format(
                            ErrorMessages.readRawResource(
                                resources,
                                R.raw.error_io
                            ),
                            ErrorMessages.getErrorMessage(e, requireContext()),
                            uvcInfo
                        )
                    )
                )
            }
            // Only recoverable errors get the settings button, which onClick handles as
            // BUTTON_NEUTRAL.
            recoverable -> {
                builder.setNeutralButton(R.string.settings, this)
                // The report templates reverse the argument order: device description first, error
                // text second.
                builder.setMessage(
                    spanFormatter.toSpanned(
                        String.format(
                            ErrorMessages.readRawResource(resources, R.raw.report),
                            uvcInfo,
                            ErrorMessages.getErrorMessage(e, requireContext())
                        )
                    )
                )
            }
            else -> builder.setMessage(
                spanFormatter.toSpanned(
                    String.format(
                        ErrorMessages.readRawResource(
                            resources,
                            R.raw.report_unrecoverable
                        ),
                        uvcInfo, ErrorMessages.getErrorMessage(e, requireContext())
                    )
                )
            )

        }

        return builder.create()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        val exception = exception
        // positive_answer is true only for clicks that reach this listener on the positive button,
        // which is the send button. The error code and errno are added only for a UVCException.
        AnalyticsEvents.instance.analytics.logEvent("error_report_response", Bundle().apply {
            // With a null exception the safe call yields null, which is logged as the string
            // "null".
            putString("exc", exception?.javaClass.toString())
            putString("positive_answer", (which == DialogInterface.BUTTON_POSITIVE).toString())
            if (exception is UVCException) {
                putString("error_code", exception.errorCode.toString())
                putString("errno", exception.errno.toString())
            }
        })
        AppLog.logger.log("report exception: %s", this.exception?.toString())
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Sending records the exception in Crashlytics; for an unrecoverable error the
                // host activity is then closed.
                exception?.also { FirebaseCrashlytics.getInstance().recordException(it) }
                if (!recoverable) {
                    activity?.finish()
                }
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                settingsIntent.apply {
                    action = "action.CONFIGURE_CURRENT_DEVICE"
                    startActivity(this)
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                // Cancelling an unrecoverable error also closes the activity, so the user cannot
                // continue past it.
                if (!recoverable) {
                    activity?.finish()
                }
            }
        }
    }

    companion object {

        const val DEFAULT_CODE = 0

        /**
         * Stores each value in the bundle under the key its lazy property reads; any of them may
         * be null.
         */
        fun newInstance(
            usbDevice: UsbDevice?,
            e: Throwable?,
            intent: Intent?
        ): ErrorDialogFragment {
            val fragment = ErrorDialogFragment()
            val args = Bundle()
            args.putSerializable("exception", e)
            args.putParcelable("usb_device", usbDevice)
            args.putParcelable("action.settings", intent)
            fragment.arguments = args
            return fragment
        }
    }


}
