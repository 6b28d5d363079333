package tuning

import android.view.ContextThemeWrapper
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ToggleButton
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.UVCContext
import pl.seltavan.jni.UvcControl
import pl.seltavan.jni.VideoDevice
import pl.seltavan.visuals.AdjustSlider
import stubs.usbcamera.SyntheticCamera
import uvc.CameraControlConverter
import uvc.IntConverter

@RunWith(RobolectricTestRunner::class)
class TunableControlTest {
    private val app = RuntimeEnvironment.getApplication()


    /** J12: the dial sets brightness on the camera (SET_CUR), the value lands in DeviceConfig, reset restores the default. */
    @Test
    fun j12SliderSetsBrightnessStoresItAndResetRestoresDefault() {
        val device = VideoDevice(UVCContext(0), 3, 0, SyntheticCamera.attach(app))
        val control = device.getProcessingControl(2) as UvcControl
        val current = { ControlAccessor(control, IntConverter()).current.toInt() }
        val stored = {
            ConfigDatabase.getInstance().configs().observeFrames(device.vendorId, device.productId)
                .subscribeOn(Schedulers.io()).onErrorComplete().blockingGet()?.brightness
        }

        // the tuning scene gets its processing controls from the factory; brightness is selector 2
        val brightness = runBlocking { TunableFactory(device).fetchProcessingControls() }.first { it is BrightnessControl }
        val slider = AdjustSlider(app, Robolectric.buildAttributeSet().build())
        val view = brightness.onCreateView(LayoutInflater.from(app), FrameLayout(app), slider)
        // The dial is set up on the main thread: nothing is written to it before the main looper runs.
        val mainLooper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (mainLooper.isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        assertNull(slider.onChangeListener)
        waitFor("slider set up") { slider.onChangeListener != null && slider.valueRanges.first == -64 }

        slider.value = 40
        slider.onChangeListener!!.onValueChanged(slider, slider.value)
        waitFor("brightness 40 set and stored") { current() == 40 && stored() == 40 }
        val resetBtn = view.findViewById<View>(R.id.resetBtn)
        waitFor("reset shown") { resetBtn.visibility == View.VISIBLE }

        resetBtn.performClick()
        waitFor("default restored") { current() == 0 && stored() == 0 && slider.value == 0 }
        brightness.dispose()

        // Picked again in the same tuning scene, the same control sets the dial up anew.
        slider.onChangeListener = null
        brightness.onCreateView(LayoutInflater.from(app), FrameLayout(app), slider)
        waitFor("slider set up again") { slider.onChangeListener != null }
        brightness.dispose()
    }

    /** J12, camera controls: exposure time and white balance are offered; their auto buttons switch the camera to manual and unlock the dial. */
    @Test
    fun j12ExposureAndWhiteBalanceAutoButtons() {
        val device = VideoDevice(UVCContext(0), 3, 0, SyntheticCamera.attach(app))
        val controls = runBlocking { TunableFactory(device).fetchCameraControls() }
        assertEquals(listOf(ExposureTime::class, WhiteBalance::class), controls.map { it::class })
        val auto = { ControlAccessor(device.getProcessingControl(11) as UvcControl, CameraControlConverter()).current.toInt() }
        val temperature = { ControlAccessor(device.getProcessingControl(10) as UvcControl, IntConverter()).current.toInt() }

        val themed = ContextThemeWrapper(app, R.style.Theme_App_Fullscreen)
        val slider = AdjustSlider(themed, Robolectric.buildAttributeSet().build())
        val exposure = controls[0].onCreateView(LayoutInflater.from(themed), FrameLayout(themed), slider)!!
        waitFor("exposure panel shown") { exposure.visibility == View.VISIBLE }
        val exposureAuto = exposure.findViewById<ToggleButton>(R.id.toggleButton)
        // the camera is in aperture priority (AE mode 8), so it sets the time itself
        assertTrue(exposureAuto.isChecked)
        assertFalse(slider.isEnabled)
        exposureAuto.performClick()
        assertEquals(1, ControlAccessor(device.getCameraControl(2) as UvcControl, CameraControlConverter()).current.toInt())
        assertTrue(slider.isEnabled)

        val view = controls[1].onCreateView(LayoutInflater.from(themed), FrameLayout(themed), slider)!!
        waitFor("white balance panel set up") { slider.onChangeListener === controls[1] }
        val autoButton = view.findViewById<ToggleButton>(R.id.autoButton)
        assertTrue(autoButton.isChecked)
        assertFalse(slider.isEnabled)

        autoButton.performClick()
        assertEquals(0, auto())
        assertTrue(slider.isEnabled)
        slider.onChangeListener!!.onValueChanged(slider, 5000)
        waitFor("temperature set") { temperature() == 5000 }
        controls.forEach { it.dispose() }
    }
}

