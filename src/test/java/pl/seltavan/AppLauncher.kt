package pl.seltavan

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.ConfigurationInfo
import android.view.SurfaceView
import android.content.Intent
import android.hardware.usb.UsbManager
import androidx.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.usb.UsbService
import stubs.usbcamera.SyntheticCamera
import kotlin.system.exitProcess

/**
 * Starts the program on the JVM with Robolectric as the Android host. Not a test (its name matches
 * none of surefire's patterns): `mvn -q test-compile exec:exec@run-app [-Dapp.entry=main|tv|usb]`.
 */
// Native graphics: the controls draw with Path operations the legacy shadows lack.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("== application: ${app.javaClass.name}")
        val entry = System.getProperty("app.entry", "main")
        val name = when (entry) {
            "tv" -> "pl.seltavan.tv.TvActivity"
            "usb" -> "pl.seltavan.UsbDeepLinkActivity"
            else -> "pl.seltavan.MainActivity"
        }
        val cls = try {
            Class.forName(name).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("== $name is not in the build yet: only the application started")
            return
        }
        // The host's part: a phone with OpenGL ES 3.1, and bindService answered by the app's own
        // UsbService, created as the system would.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30001 })
        val service = Robolectric.buildService(UsbService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UsbService::class.java), service.get().onBind(Intent()))
        var intent = Intent(app, cls)
        if (entry == "usb") {
            // The user's part: the stats label on, then the camera plugged in. The system's part: the
            // attach intent with the device goes to UsbDeepLinkActivity, which hands it on.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_debug_frames", true).commit()
            val device = SyntheticCamera.attach(app)
            intent = Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app, cls).putExtra(UsbManager.EXTRA_DEVICE, device)
        }
        var controller = Robolectric.buildActivity(cls, intent).setup()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(app).nextStartedActivity
        if (entry == "usb" && next?.component != null) {
            println("== ${cls.name} ${if (controller.get().isFinishing) "finished" else "stayed"} and started ${next.component!!.className}")
            val target = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            controller = Robolectric.buildActivity(target, next).setup()
            // The window system's part: the preview SurfaceView gets its surface.
            controller.get().findViewById<SurfaceView>(R.id.surfaceView)?.let { view ->
                BoundUsbService.giveWindowSurface(view)
            }
            // Lets the service connect the camera and the stream run for a while.
            repeat(30) {
                Thread.sleep(100)
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
        }
        val activity = controller.get()
        println("== ${activity.javaClass.name} is ${if (activity.isFinishing) "finishing" else "resumed"}")
        dump(activity.window.decorView, 0)
        controller.pause().stop().destroy()
        service.destroy()
    }

    private fun dump(v: View, depth: Int) {
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "0x" + Integer.toHexString(v.id) } else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = if (v.visibility == View.VISIBLE) "" else if (v.visibility == View.GONE) " (gone)" else " (invisible)"
        println("  ".repeat(depth) + v.javaClass.simpleName + (if (id.isNotEmpty()) " #$id" else "") + text + shown)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppLauncher::class.java)
        result.failures.forEach { println(it.trace) }
        println(if (result.wasSuccessful()) "app ran" else "app failed")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
