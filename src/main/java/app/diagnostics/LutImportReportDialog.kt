/*
 * Dialog that reports a failed LUT import. A raw text template is filled with the exception's
 * message and then converted to styled text by SpanFormatter.
 */
package app.diagnostics

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import pl.seltavan.R
import spans.SpanFormatter

class LutImportReportDialog : DialogFragment(), DialogInterface.OnClickListener {
    private val exception by lazy { arguments?.getSerializable("exception") as Throwable? }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setPositiveButton(android.R.string.ok, this)
        // If the exception or its message is missing, a fixed English text is used.
        val errorMessage = exception?.message ?: "Unknown error" // Not localized.
        var reportTemplate = resources.openRawResource(R.raw.report_lut_import).bufferedReader().use { it.readText() }
        // The template's format specifiers must accept a single string argument; any other literal
        // percent sign in it must be escaped as "%%".
        reportTemplate = String.format(reportTemplate, errorMessage)
        val spanFormatter = SpanFormatter.get(requireContext())
        val report = spanFormatter.format(reportTemplate)
        builder.setMessage(report)
        return builder.create()
    }

    /**
     * Tapping the button only closes the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
