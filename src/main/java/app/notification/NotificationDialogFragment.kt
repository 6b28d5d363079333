/*
 * Shows one queued warning as an alert dialog, chosen by the notification_id argument. The dialog
 * inflates toast_warning and fills in the message text in onStart. onClick handles the buttons and
 * the "don't show again" checkbox, updating NotificationQueue and saving the blacklist. Button
 * clicks and cancellation are both reported through AnalyticsLogger.logNotificationView.
 */
package app.notification

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsLogger
import app.camera.settings.AppSettings
import pl.seltavan.R
import pl.seltavan.config.ConfigureActivity

class NotificationDialogFragment : DialogFragment(), DialogInterface.OnClickListener {
    /**
     * The fragment must be created with arguments, because requireArguments throws otherwise. A
     * missing key reads as 0.
     */
    private val notificationId by lazy {
        requireArguments().getInt("notification_id")
    }

    override fun onStart() {
        // The dialog's views exist only after super.onStart has shown it, so the lookup has to
        // come afterwards.
        super.onStart()

        val textView = requireDialog().findViewById<TextView>(R.id.warning_message)
        // An id outside 1 to 5 leaves the layout's own text in place.
        when (notificationId) {
            1 ->
                textView.setText(R.string.low_performance_warning)
            2 ->
                textView.setText(R.string.android_10_warning)
            3 ->
                textView.setText(R.string.opengl_warning)
            4 ->
                textView.setText(R.string.image_decode_failure)
            5 ->
                textView.setText(R.string.usb30_device_warning)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(R.layout.toast_warning)
        builder.setPositiveButton("OK", this)
        // Only the skipped-frames warning, id 1, offers a Settings button.
        if (notificationId == 1) {
            builder.setNeutralButton(R.string.settings, this)
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back or a tap outside cancels without the checkbox being read, so a cancel is reported
        // as not silenced.
        AnalyticsLogger.logNotificationView(notificationId, dontWarnAgain = false)
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            // Settings opens device configuration but leaves the notification queued.
            DialogInterface.BUTTON_NEUTRAL -> {
                val intent = Intent(requireContext(), ConfigureActivity::class.java)
                intent.action = "action.CONFIGURE_CURRENT_DEVICE"
                startActivity(intent)
            }
            DialogInterface.BUTTON_POSITIVE -> {
                NotificationQueue.remove(notificationId)
            }
        }

        val checkBox = this.dialog?.findViewById<CheckBox>(R.id.checkbox)
        // An absent checkbox counts as unchecked.
        val dontShowAgain = checkBox?.isChecked == true
        if (dontShowAgain) {
            NotificationQueue.blacklist.add(notificationId)
            NotificationQueue.handler.removeMessages(notificationId)
            // Cancelling the handler message and filtering the list drops every pending entry for
            // this id.
            NotificationQueue.messages.removeAll { it.id == notificationId }

            val editor = AppSettings(requireContext())
            // The ids are stored as strings because SharedPreferences holds only string sets;
            // loadBlacklist parses them back into numbers.
            editor.prefs.edit().putStringSet("pref_notif_blacklist", NotificationQueue.blacklist.map { it.toString() }.toSet()).apply()
            AnalyticsLogger.logNotificationView(notificationId, dontWarnAgain = true)
        } else {
            AnalyticsLogger.logNotificationView(notificationId, dontWarnAgain = false)
        }
    }

    companion object
}
