package app.camera.settings

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraPreferencesTest {
    // J29 rule: "LL" (software, low latency) is kept only while Remote Config's LL_PROCESSING is
    // on, otherwise it is stored as "SW"; "HW" clears the software bit again.
    @Test
    fun lowLatencyDecoderFollowsTheRemoteFlag() {
        val prefs = CameraPreferences(0x1234, 0x5678)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("LL_PROCESSING" to true))
        prefs.putString("pref_mjpeg_decoder_type", "LL")
        awaitDecoder(prefs, "LL")
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("LL_PROCESSING" to false))
        prefs.putString("pref_mjpeg_decoder_type", "LL")
        awaitDecoder(prefs, "SW")
        prefs.putString("pref_mjpeg_decoder_type", "HW")
        awaitDecoder(prefs, "HW")
    }

    private fun awaitDecoder(prefs: CameraPreferences, expected: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (prefs.getString("pref_mjpeg_decoder_type", null) != expected) {
            check(System.currentTimeMillis() < deadline) { "decoder type is not $expected" }
            Thread.sleep(10)
        }
    }
}
