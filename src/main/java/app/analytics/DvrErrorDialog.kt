/*
 * Shows an alert explaining a recording failure and picks its message from the type of the
 * Throwable stored under "exception" in the fragment arguments. Storage and codec failures are
 * also sent to Crashlytics. An audio cause gets a Markdown message built from a raw template, and
 * any other exception is logged with Timber. The OK listener does nothing, so pressing it only
 * closes the dialog.
 */
package app.analytics

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.content.Intent
import android.os.Build
import android.os.storage.StorageManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import pl.seltavan.R
import pl.seltavan.dvr.NoFreeSpaceException
import pl.seltavan.dvr.StorageException
import pl.seltavan.dvr.VideoCodecException
import pl.seltavan.jni.AudioException
import app.diagnostics.ErrorMessages
import io.noties.markwon.Markwon

class DvrErrorDialog : DialogFragment(), DialogInterface.OnClickListener {

  /**
   * Read lazily on first use. It is null when there are no arguments or no value under the key,
   * and that case falls through to the unknown-error message without logging.
   */
  val exception: Throwable? by lazy {
    arguments?.getSerializable("exception") as Throwable?
  }

  companion object;

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = AlertDialog.Builder(requireContext()).apply {
      setTitle(R.string.title_dvr_error_dialog)
      setPositiveButton(android.R.string.ok, this@DvrErrorDialog)
    }
    when (exception) {
      is NoFreeSpaceException -> {
        dialog.setMessage(R.string.dvr_error_no_free_space)
        // ACTION_MANAGE_STORAGE only exists from API 25, so older devices get no Manage storage
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          dialog.setNeutralButton(R.string.manage_storage) { _, _ ->
            startActivity(Intent(StorageManager.ACTION_MANAGE_STORAGE))
          }
        }
      }
      is StorageException -> {
        dialog.setMessage(R.string.dvr_error_storage)
        exception?.let { FirebaseCrashlytics.getInstance().recordException(it) }
      }
      is VideoCodecException -> {
        dialog.setMessage(R.string.dvr_error_encoder_overlimits)
        exception?.let { FirebaseCrashlytics.getInstance().recordException(it) }
      }
      else -> when {
        // This tests the cause, not the exception itself, so a directly thrown AudioException
        // lands in the unknown branch.
        exception?.cause is AudioException -> {
          dialog.setMessage(
            Markwon.create(requireContext())
              .toMarkdown(
                String.format(
                  ErrorMessages.readRawResource(resources, R.raw.error_audio), ErrorMessages
                    .getErrorMessage(exception?.cause, requireContext())
                )
              ))
        }
        else -> {
          dialog.setMessage(R.string.dvr_error_unknown)
          // This guard keeps a null exception from being logged.
          if (exception != null) {
            Timber.w(exception)
          }
        }
      }
    }
    return dialog.create()
  }

  override fun onClick(dialog: DialogInterface, which: Int) {}
}
