/*
 * Shows one queued warning, choosing its text from the notification_id argument, and writes the
 * user's answer back into NotificationQueue. OK drops the message from the queue and emits
 * QueueChanged. Settings, which only id 1 offers, opens ConfigureActivity. After either button, a
 * ticked checkbox adds the id to the ignored set and saves that set to preferences. Every button
 * press or cancel sends one analytics record.
 */
package app.notify

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.camera.settings.AppPreferences
import app.diagnostics.AnalyticsEvents
import observable.MutableObservable
import pl.seltavan.R
import pl.seltavan.config.ConfigureActivity

class WarningDialogFragment : DialogFragment(), DialogInterface.OnClickListener {

    /**
     * Read lazily because the arguments are not there until the fragment is attached, and
     * requireArguments throws if none were set.
     */
    val notificationId by lazy { requireArguments().getInt("notification_id") }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setView(R.layout.toast_warning)
            .setPositiveButton("OK", this)

        if (notificationId == 1) {
            builder.setNeutralButton(R.string.settings, this)
        }

        return builder.create()
    }

    override fun onStart() {
        super.onStart()

        // The layout given to setView is inflated only when the dialog is shown, so the message
        // view is looked up in onStart rather than in onCreateDialog.
        requireDialog().findViewById<TextView>(R.id.warning_message).apply {
            when (notificationId) {
                1 -> setText(R.string.low_performance_warning)
                2 -> setText(R.string.android_10_warning)
                3 -> setText(R.string.opengl_warning)
                4 -> setText(R.string.image_decode_failure)
            }
        }
    }

    /**
     * The checkbox below is read after any button, so ticking it and pressing Settings also
     * silences the warning.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // dismiss the message from the queue
                NotificationQueue.handler.removeMessages(notificationId)
                NotificationQueue.messages.remove(NotificationQueue.NotificationMessage(notificationId))
                (NotificationQueue.changes as MutableObservable<NotificationQueue.QueueChanged>)
                    .emit(NotificationQueue.QueueChanged)
            }

            DialogInterface.BUTTON_NEUTRAL -> {
                startActivity(Intent(requireContext(), ConfigureActivity::class.java).apply {
                    action = "action.CONFIGURE_CURRENT_DEVICE"
                })
            }
        }

        val checkBox = this.dialog?.findViewById<CheckBox>(R.id.checkbox)

        if (checkBox?.isChecked == true) {
            val context = requireContext()

            // never show this message again
            NotificationQueue.ignoredIds.add(notificationId)
            NotificationQueue.handler.removeMessages(notificationId)
            // This removes every entry with the id, while OK removes only the first equal one.
            NotificationQueue.messages.removeAll { msg -> msg.id == notificationId }
            // The whole set is saved as strings, which is the format loadBlacklist parses back
            // into ints.
            AppPreferences(context).preferences.edit()
                .putStringSet(
                    "pref_notif_blacklist",
                    NotificationQueue.ignoredIds.mapTo(HashSet()) { it.toString() }
                )
                .apply()

            AnalyticsEvents.logNotification(notificationId, true)
        } else {
            AnalyticsEvents.logNotification(notificationId, false)
        }
    }

    /**
     * Cancelling leaves the message queued and its timer running, and logs it as not silenced.
     */
    override fun onCancel(dialog: DialogInterface) {
        AnalyticsEvents.logNotification(notificationId, false)
    }

}
