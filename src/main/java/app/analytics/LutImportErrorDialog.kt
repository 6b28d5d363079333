/*
 * Shows a LUT import failure by putting the exception's message into a raw Markdown template and
 * rendering it as the dialog text. It has only an OK button, and that button's listener does
 * nothing.
 */
package app.analytics

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.noties.markwon.Markwon
import pl.seltavan.R

class LutImportErrorDialog : DialogFragment(), DialogInterface.OnClickListener {

  companion object;

  private val exception: Throwable? by lazy {
    arguments?.getSerializable("exception") as Throwable?
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = AlertDialog.Builder(requireContext())
    dialog.setPositiveButton(android.R.string.ok, this@LutImportErrorDialog)

    // The fallback covers both a missing exception and an exception whose message is null.
    val exceptionMessage = exception?.message ?: "Unknown error"

    // The whole raw file is read on every dialog creation and closed by use, and the message fills
    // the template's format argument.
    val report = String.format(
      resources.openRawResource(R.raw.report_lut_import).bufferedReader()
        .use { it.readText() }, exceptionMessage
    )
    val messageAsSpanned =
      Markwon.create(requireContext()).toMarkdown(report)
    dialog.setMessage(messageAsSpanned)

    return dialog.create()
  }

  override fun onClick(dialog: DialogInterface, which: Int) {}

}
