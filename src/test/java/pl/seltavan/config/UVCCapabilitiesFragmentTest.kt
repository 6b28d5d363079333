/*
 * Connects the synthetic camera, then hosts UVCCapabilitiesFragment and reads the activated state
 * of four control views. Two controls are checked from the camera terminal and two from the
 * processing unit, and each group has one control that is present and one that is absent.
 */
package pl.seltavan.config

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.seltavan.BoundUsbService
import pl.seltavan.R

@RunWith(RobolectricTestRunner::class)
class UVCCapabilitiesFragmentTest {
    // J30: the connected camera's controls are marked from its camera terminal and processing unit bitmaps.
    @Test
    fun capabilitiesMarkTheControlsTheCameraHas() {
        val app = RuntimeEnvironment.getApplication()
        // The camera is connected before the fragment is added, so the fragment finds it when it
        // starts.
        BoundUsbService.connectCamera(app)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, UVCCapabilitiesFragment()).commitNow()
        // Runs the pending main-thread work before the views are inspected.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.findViewById<View>(R.id.ct_zoom).isActivated)
        assertTrue(activity.findViewById<View>(R.id.pu_brightness).isActivated)
        // Activated is false for controls that the camera's bitmaps leave unset.
        assertFalse(activity.findViewById<View>(R.id.ct_privacy).isActivated)
        assertFalse(activity.findViewById<View>(R.id.pu_gamma).isActivated)
    }
}
