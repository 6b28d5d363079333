/*
 * Tests the custom aspect-ratio dialog on a settings host inflated from the device preferences.
 * Text is typed into the dialog and confirmed. An accepted ratio goes to the pref_aspect_ratio
 * preference and to the config database, so the tests poll the database on the io scheduler until
 * the write appears. A malformed ratio must keep the dialog open. A long press opens a popup whose
 * remove button deletes a stored ratio.
 */
package app.ui.settings

import android.content.DialogInterface
import android.view.View
import android.widget.PopupWindow
import app.prefdialog.DeletePopupListener
import org.robolectric.Shadows
import pl.seltavan.config.prefs.AspectRatioListPreference
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.camera.settings.RationalAspectRatio
import android.util.Rational
import app.util.device.CameraUtils
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.config.prefs.SettingsHost

@RunWith(RobolectricTestRunner::class)
class AspectRatioDialogTest {
    private val host = SettingsHost.start(R.xml.device_preferences)
    private val prefs = PreferenceManager.getDefaultSharedPreferences(host.requireContext())
    private val configs = ConfigDatabase.getInstance().configs()

    /**
     * Opens the dialog for pref_aspect_ratio, types the text and presses the positive button. It
     * then idles the main looper so the click's posted work runs. The dialog is returned, open or
     * closed, for the caller to inspect.
     */
    private fun enter(text: String): AlertDialog {
        val dialog = host.open(AspectRatioDialog(), "pref_aspect_ratio").dialog as AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        return dialog
    }

    /**
     * Parses the text the same way as the stored preference value, then asks the database whether
     * that ratio exists, blocking on io.
     */
    private fun stored(text: String): Boolean =
        configs.hasAspectRatio(CameraUtils.parseAspectRatio(text)).subscribeOn(Schedulers.io()).blockingGet()

    /**
     * Lists every custom ratio held in the database.
     */
    private fun customRatios() = configs.listAspectRatios().subscribeOn(Schedulers.io()).blockingGet()

    // J29: a custom ratio is stored in the AspectRatioEntity table and becomes the camera's ratio.
    @Test
    fun customRatioIsStoredAndSelected() {
        val dialog = enter("12:5")

        assertFalse(dialog.isShowing)
        assertEquals("12:5", prefs.getString("pref_aspect_ratio", null))
        assertEquals(RationalAspectRatio(Rational(12, 5)), CameraUtils.parseAspectRatio(prefs.getString("pref_aspect_ratio", null)))
        var saved = false
        // The database write lands after the dialog closes, so up to 100 checks 20 ms apart (about
        // two seconds) wait for it.
        for (i in 0 until 100) {
            saved = stored("12:5")
            if (saved) break
            Thread.sleep(20)
        }
        assertTrue(saved)
    }

    // A ratio with a number missing is refused: the dialog stays open with an error and stores nothing.
    @Test
    fun malformedRatioIsRefused() {
        // "16:" has no second number, which must raise the incomplete-format error.
        val dialog = enter("16:")

        assertTrue(dialog.isShowing)
        assertEquals(host.getString(R.string.incomplete_aspect_ratio_format),
            dialog.findViewById<TextInputLayout>(R.id.textInputLayout)!!.error.toString())
        // An unset preference and a stored "0" both count as no ratio chosen here.
        assertNull(prefs.getString("pref_aspect_ratio", null).takeIf { it != "0" })
        assertTrue(customRatios().isEmpty())
    }

    // J29: a long press lists the custom ratios, and a ratio's remove button deletes it.
    @Test
    fun longPressRemovesACustomRatio() {
        enter("12:5")
        // The ratio must be stored before the popup opens, or the popup has nothing to remove.
        for (i in 0 until 100) {
            if (stored("12:5")) break
            Thread.sleep(20)
        }
        val preference = host.findPreference<AspectRatioListPreference>("pref_aspect_ratio")!!
        // The long-click listener is called directly with the preference's anchor view, in place
        // of a real long press.
        DeletePopupListener(preference).onLongClick(preference.anchorView)
        var popup: PopupWindow? = null
        // The popup appears only after posted work runs, so each try idles the looper before
        // looking for the latest popup window.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            popup = Shadows.shadowOf(host.requireActivity().application).latestPopupWindow
            if (popup != null) break
            Thread.sleep(20)
        }
        // With a single custom ratio stored, button1 in the popup is that ratio's remove button.
        popup!!.contentView.findViewById<View>(android.R.id.button1).performClick()

        // The deletion is also polled for up to about two seconds before the final check.
        for (i in 0 until 100) {
            if (customRatios().isEmpty()) break
            Thread.sleep(20)
        }
        assertTrue(customRatios().isEmpty())
    }
}
