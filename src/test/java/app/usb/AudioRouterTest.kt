package app.usb

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import pl.seltavan.MainActivity
import pl.seltavan.R
import pl.seltavan.usb.UsbService
import stubs.usbcamera.SyntheticCamera

/** J25: audio monitoring plays the camera's sound through the engine and shows its level. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AudioRouterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(UsbService::class.java).create()
    private val api = service.get().onBind(Intent()) as UsbServiceApi
    private var controller: ActivityController<MainActivity>? = null

    init {
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30001 })
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UsbService::class.java), api as android.os.IBinder)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        service.destroy()
    }

    // J25: with monitoring on, connecting the camera starts the loopback, which opens the camera's
    // microphone in the engine; the overlay's VU meter then draws its level.
    @Test
    fun j25LoopbackPlaysTheCameraAndTheMeterShowsItsLevel() {
        // Turning monitoring on asks for the microphone permission; the user granted it.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_audio_loopback_enabled", true)
            .putBoolean("pref_secondary_audio_enabled", true).commit()
        val device = SyntheticCamera.attach(app)
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(UsbManager.EXTRA_DEVICE, device)).setup()
        val meter = controller!!.get().findViewById<View>(R.id.vuMeterView)
        assertEquals(View.VISIBLE, meter.visibility)
        val bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)
        meter.layout(0, 0, bitmap.width, bitmap.height)
        val deadline = System.currentTimeMillis() + 10_000
        // The left bar starts at the left edge: opaque once a level is set, the faint background before.
        while (Color.alpha(bitmap.apply { eraseColor(0); meter.draw(Canvas(this)) }.getPixel(2, 2)) != 255) {
            check(System.currentTimeMillis() < deadline) { "the meter shows no level; engine peak ${api.audioController.audioEngine.peakVolumes[0]}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
