/*
 * Builds a LUT picker page against a synthetic USB camera and a real renderer, then drives its
 * RecyclerView by hand. Tapping the first preset must make it the device's active LUT and load it
 * into the renderer. The last item must open the file picker. A LUT imported through storage must
 * appear as a new item and disappear when removed through the adapter's listener. The renderer and
 * the session are released in finally, so a failed step still disconnects the camera.
 */
package app.lut

import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import app.render.VideoStreamRenderer
import app.ui.binding.UsbSession
import app.video.VideoDevices
import app.uvc.loadConfig
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.seltavan.jni.USBContext
import pl.seltavan.visuals.AdjustSlider
import stubs.usbcamera.SyntheticCamera
import tuning.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LutPickerPageTest {
    private val app = RuntimeEnvironment.getApplication()


    /** J13: a tap on a preset makes it the active LUT in DeviceConfig and the renderer loads it; "+" opens the picker; an imported LUT is listed and removed. */
    @Test
    fun j13ApplyPresetImportAndRemove() {
        val session = UsbSession(app, USBContext())
        val device = session.connect(SyntheticCamera.attach(app))
        val renderer = VideoStreamRenderer(app)
        val picked = mutableListOf<String>()
        // This launcher only records each input instead of starting an activity, so the "+" tap is
        // checked through the picked list.
        val launcher = object : ActivityResultLauncher<String>() {
            override fun launch(input: String, options: ActivityOptionsCompat?) { picked += input }
            override fun unregister() {}
            override fun getContract(): ActivityResultContract<String, *> = ActivityResultContracts.GetContent()
        }
        val storage = LutStorage(app)
        try {
            // blockingAwait makes sure the stream is bound to the renderer before the page is
            // created.
            renderer.bindStream(VideoDevices.prepare(device).blockingGet()).blockingAwait()
            val page = LutPickerPage(device, launcher, storage, renderer)
            // the tuning scene inflates in the activity's theme (MainActivity: Theme.App.Fullscreen)
            val themed = ContextThemeWrapper(app, pl.seltavan.R.style.Theme_App_Fullscreen)
            // The page returns a RecyclerView as its root, and it is never attached to a window.
            val list = page.onCreateView(LayoutInflater.from(themed), FrameLayout(themed), AdjustSlider(themed, Robolectric.buildAttributeSet().build())) as RecyclerView
            // Without an item animator, added and removed rows change childCount at once rather
            // than after an animation.
            list.itemAnimator = null
            // A detached RecyclerView does not lay itself out, so each poll measures and lays it
            // out at 2000x200 to bind its rows.
            val layout = {
                list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 2000, 200)
            }
            // Four presets plus the "+" item make five children, with "+" at position 4.
            waitFor("presets listed") { layout(); list.childCount == 5 }

            list.getChildAt(0).performClick()
            // Reads the device's stored config on the io scheduler and blocks until its active LUT
            // is returned.
            val active = { device.loadConfig().subscribeOn(Schedulers.io()).blockingGet().activeLUT }
            // Both the config write and the renderer's LUT load complete later, so the pair is
            // polled.
            waitFor("Warm applied and loaded") { active()?.title == "Warm" && renderer.lut != null }

            list.getChildAt(4).performClick()
            assertEquals(listOf("*/*"), picked)
            // The file holds a two-entry 1D LUT, and its file name "grey" becomes its title.
            val meta = runBlocking { storage.importLut(Uri.fromFile(File(app.cacheDir, "grey.cube").apply { writeText("LUT_1D_SIZE 2\n0 0 0\n1 1 1\n") })) }
            // The imported LUT takes position 4, ahead of "+", which brings the count to six.
            waitFor("imported LUT listed") { layout(); list.childCount == 6 }
            assertEquals("grey", (list.getChildAt(4).findViewById<View>(pl.seltavan.R.id.label) as android.widget.TextView).text)

            (list.adapter as LutAdapter).listener!!.onItemRemove(meta)
            // Removing the imported LUT returns the list to the four presets plus "+".
            waitFor("imported LUT removed") { layout(); list.childCount == 5 }
            page.dispose()
        } finally {
            renderer.release()
            session.disconnect()
        }
    }
}
