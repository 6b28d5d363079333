/*
 * Runs the LUT import failure path through the overlay inside Robolectric. The test launches the
 * overlay's content picker and answers it with a malformed .cube file. It then polls the main
 * looper until the overlay's child fragment manager holds the error dialog, and checks that the
 * dialog's message quotes the parser's complaint. The activity and the bound service are created
 * for each test and destroyed after it.
 */
package app.binding

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.analytics.LutImportErrorDialog
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import pl.seltavan.BoundUsbService
import pl.seltavan.MainActivity
import pl.seltavan.OverlayFragment
import java.io.File

/** J24: a LUT file that fails to import is reported in the LUT import error dialog. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class LutErrorHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The service is started per test instance, and tearDown destroys it after the activity.
     */
    private val service = BoundUsbService.startOnGles31(app)
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        // The null checks skip the activity's lifecycle calls when the test stopped before the
        // controller was assigned.
        controller?.pause()?.stop()?.destroy()
        service.onDestroy()
    }

    // J24: the LUT page's add button opens the picker; a malformed .cube picked there fails
    // LutStorage's import and the overlay shows the error dialog with the parser's message.
    @Test
    fun j24BadCubeImportShowsTheLutErrorDialog() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        val overlay = activity.overlayFragment
        // The launcher is private to OverlayFragment, so it is read by reflection. Launching it
        // records a started-for-result activity that the shadow can answer.
        @Suppress("UNCHECKED_CAST")
        val picker = OverlayFragment::class.java.getDeclaredField("pickImageLauncher").apply { isAccessible = true }
            .get(overlay) as ActivityResultLauncher<String>
        picker.launch("*/*")
        val bad = Uri.fromFile(File(app.cacheDir, "bad.cube").apply { writeText("LUT_3D_SIZE 2\n0 0 x\n") })
        // The picked file goes back as the result for the exact intent just launched, so the
        // overlay's result callback runs.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(bad))
        val deadline = System.currentTimeMillis() + 10_000
        var dialog: LutImportErrorDialog? = null
        // The dialog appears only after the import completes. The loop idles the looper and sleeps
        // until the fragment exists and has created its Dialog, and gives up after ten seconds.
        while (dialog?.dialog == null) {
            check(System.currentTimeMillis() < deadline) { "no LUT error dialog" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            dialog = overlay.childFragmentManager.findFragmentByTag("LUT Error Dialog") as LutImportErrorDialog?
        }
        // android.R.id.message is the text view that holds an AlertDialog's message.
        val message = (dialog.requireDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("Malformed line 2: 0 0 x"))
    }
}
