/*
 * Shows the VR settings dialog in a plain AppCompatActivity and works its controls directly. A
 * list click stores the mode. Moving the distance seek bar updates both its label and the stored
 * distance. The positive button starts VRActivity. Results are read back from the default shared
 * preferences and the activity's shadow.
 */
package app.feedback

import android.content.DialogInterface
import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.seltavan.R
import pl.seltavan.vr.VRActivity

@RunWith(RobolectricTestRunner::class)
class VrSettingsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** J38: the VR options (vrBtn); the mode and the screen distance are stored; Start opens VRActivity. */
    @Test
    fun j38VrOptionsStoredAndStartOpensVr() {
        // MainActivity.onVrClicked (vrBtn's android:onClick) shows the fragment this way, in the
        // activity's theme (Theme.App.Fullscreen).
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup() so that the dialog inflates with it.
        controller.get().setTheme(R.style.Theme_App_Fullscreen)
        val activity = controller.setup().get()
        VrSettingsFragment().show(activity.supportFragmentManager, "VROptionsDialogFragment")
        // show() commits the fragment transaction later, and idling the looper creates the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)

        // List position 1 stores "fixed" as the mode.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals("fixed", prefs.getString("pref_vr_mode", null))

        val label = dialog.findViewById<TextView>(R.id.screen_distance_label)!!
        assertEquals("16", label.text.toString())
        // Progress 6 turns the label from 16 into 18, and the distance is stored as the negative
        // of the shown value.
        dialog.findViewById<SeekBar>(R.id.screen_distance)!!.progress = 6
        assertEquals("18", label.text.toString())
        assertEquals(-18f, prefs.getFloat("pref_vr_distance", 0f), 0f)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VRActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
