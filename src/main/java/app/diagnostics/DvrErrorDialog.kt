/*
 * Alert dialog for a failure reported by the DVR recorder. The exception passed in the fragment
 * arguments chooses the message shown.
 */
package app.diagnostics

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import pl.seltavan.R
import pl.seltavan.dvr.NoFreeSpaceException
import pl.seltavan.dvr.StorageException
import pl.seltavan.dvr.VideoCodecException

class DvrErrorDialog : DialogFragment(), DialogInterface.OnClickListener {
    companion object {
        const val STATE_NONE = 0
    }

    /**
     * Read from the "exception" argument on first access; when it is missing, it is null and the
     * else branch shows the generic message.
     */
    val exception by lazy { arguments?.getSerializable("exception") as Throwable? }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.title_dvr_error_dialog)
        builder.setPositiveButton(android.R.string.ok, this)
        val e = exception
        when {
            // A lack of free space is not sent to Crashlytics; it only gets a message and, on API
            // 25 and later, a button that opens the system storage manager.
            e is NoFreeSpaceException -> {
                builder.setMessage(R.string.dvr_error_no_free_space)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    builder.setNeutralButton(R.string.manage_storage) { _, _ ->
                        Intent(StorageManager.ACTION_MANAGE_STORAGE).let {
                            try {
                                startActivity(it)
                            } catch (e: Exception) {
                                // This may happen if activity is not resolved.
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                        }
                    }
                }
            }
            e is StorageException -> {
                builder.setMessage(R.string.dvr_error_storage)
                // Storage, codec and unknown failures are all recorded as non-fatal exceptions;
                // the null check skips recording when no exception was passed.
                exception?.let(FirebaseCrashlytics.getInstance()::recordException)
            }
            e is VideoCodecException -> {
                builder.setMessage(R.string.dvr_error_encoder_overlimits)
                exception?.let(FirebaseCrashlytics.getInstance()::recordException)
            }
            else -> {
                builder.setMessage(R.string.dvr_error_unknown)
                exception?.let(FirebaseCrashlytics.getInstance()::recordException)
            }
        }
        return builder.create()
    }

    /**
     * No extra handling is needed; tapping the button just closes the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
