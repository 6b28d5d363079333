/*
 * Robolectric tests of the waveform scope: one hosts ScopeFragment in a bare activity and follows
 * its spinner choice through shared preferences into the WaveformGpu surface of the bound
 * service's renderer, then checks that pause saves the bounds and close removes the scope. The
 * other checks that the overlay menu adds the scope only at GLES 3.1 or above. waitFor runs the
 * main looper while background threads post their results.
 */
package scope

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.render.VideoStreamRenderer
import app.render.WaveformGpu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import pl.seltavan.R
import pl.seltavan.BoundUsbService
import pl.seltavan.MainActivity
import stubs.usbcamera.SyntheticCamera
import tuning.waitFor

@RunWith(RobolectricTestRunner::class)
class ScopeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** J17: the scope's mode spinner stores pref_scope_waveform_type and reaches the renderer, its bounds go to pref_scope_bounds, its close item dismisses it. */
    @Test
    fun j17ScopeStoresModeAndBoundsAndCloses() {
        val service = BoundUsbService.start(app)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The enabled flag and the rgb type are written before the fragment exists, so it reads
        // them as its starting state.
        prefs.edit().putBoolean("pref_scope_waveform_enabled", true).putString("pref_scope_waveform_type", "rgb").apply()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get().apply { setTheme(R.style.Theme_App_Fullscreen) }
        controller.create()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.floatingContainer })
        // The rect's left and top place the frame; its left of 40 is what frame.x must equal
        // below.
        val scope = ScopeFragment().apply { arguments = Bundle().apply { putParcelable("rect", Rect(40, 30, 0, 0)) } }
        activity.supportFragmentManager.beginTransaction().add(R.id.floatingContainer, scope, "FloatingFrameFragment").commitNow()
        controller.start().resume().visible()
        val frame = scope.requireView()
        assertEquals(40f, frame.x)

        // once bound, the texture view's surface goes to the service's renderer as the waveform (SURFACE_TYPE 4)
        val spinner = frame.findViewById<Spinner>(R.id.waveformModes)
        waitFor("service bound") { spinner.onItemSelectedListener != null }
        // the spinner opens at the stored type (RGB)
        assertEquals(2, spinner.selectedItemPosition)
        // Calling the listener directly hands the fragment a 256 by 176 surface texture as if the
        // view had just made one.
        frame.findViewById<TextureView>(R.id.textureView).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 256, 176)
        val renderer = service.binder.videoStreamReader as VideoStreamRenderer
        waitFor("waveform surface") { renderer.surfaces.any { it is WaveformGpu } }

        // Selecting position 1 must both store luma-tinted and switch the one waveform surface;
        // the switch lands asynchronously, hence the wait.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        assertEquals("luma-tinted", prefs.getString("pref_scope_waveform_type", null))
        waitFor("luma-tinted waveform") { (renderer.surfaces.single { it is WaveformGpu } as WaveformGpu).waveformType == WaveformGpu.WaveformType.LumaTinted }

        // Pausing stores the frame's bounds; unflattenFromString gives null for text it cannot
        // parse, so a non-null rect proves a flattened Rect was written.
        controller.pause()
        assertNotNull(Rect.unflattenFromString(prefs.getString("pref_scope_bounds", "")))

        controller.resume()
        // The close item must be consumed and must clear the enabled flag; the default of true
        // makes a missing key fail.
        assertTrue(scope.onContextItemSelected(RoboMenuItem(R.id.closeItem)))
        assertFalse(prefs.getBoolean("pref_scope_waveform_enabled", true))
        waitFor("scope removed") {
            // Each poll advances the main looper's clock by 500 ms, so delayed main-thread work
            // toward the removal gets to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            !scope.isAdded
        }
    }

    /** J17: the overlay menu opens the scope only where OpenGL ES 3.1 is available. */
    @Test
    fun j17WaveformItemNeedsGles31() {
        BoundUsbService.start(app)
        SyntheticCamera.attach(app)
        // not made visible: no layout pass (the dial's cog path needs Path.op, which Robolectric's legacy graphics lack)
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        val waveformItem = RoboMenuItem(R.id.waveformItem).apply { isCheckable = true }
        // Sets the reqGlEsVersion that ActivityManager reports, with the major version in the
        // upper 16 bits and the minor in the lower, so 0x30000 is 3.0 and 0x30001 is 3.1.
        val glesVersion = { version: Int -> shadowOf(app.getSystemService(ActivityManager::class.java)).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = version }) }
        // Pending transactions run first, so a commit the menu handler queued is applied before
        // the lookup by tag.
        val scope = { activity.overlayFragment.parentFragmentManager.apply { executePendingTransactions() }.findFragmentByTag("FloatingFrameFragment") }

        glesVersion(0x30000)
        activity.overlayFragment.onContextItemSelected(waveformItem)
        assertEquals(null, scope())

        glesVersion(0x30001)
        waveformItem.isChecked = false
        activity.overlayFragment.onContextItemSelected(waveformItem)
        assertTrue(scope() is ScopeFragment)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_scope_waveform_enabled", false))
    }
}
