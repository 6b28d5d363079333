/*
 * Replays the app's first launch after an update and checks the defaults, the legacy setting
 * migrations, crash reporting and the config database. relaunch clears the default preferences and
 * the defaults marker, seeds the old keys, drops the previous App's static state and then calls
 * App.onCreate again. Every step has to finish before onCreate runs, because onCreate reads them.
 */
package pl.seltavan

import android.content.Context
import android.os.Environment
import androidx.preference.PreferenceManager
import app.camera.settings.DeviceConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.seltavan.config.ConfigDatabase

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /** Starts the app again as on its first launch after an update, over the given old settings. */
    private fun relaunch(vararg legacy: Pair<String, Any>) {
        prefs.edit().clear().apply {
            // Only Booleans are stored as booleans, and any other legacy value goes in as its
            // string form.
            legacy.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) }
        }.commit()
        // Without clearing this marker, setDefaultValues would skip writing defaults, because the
        // earlier onCreate already recorded them.
        app.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE).edit().clear().commit()
        // This has to come before onCreate: it closes the open database and drops the Picasso
        // singleton that the already-started App set.
        AppStateReset.reset()
        app.onCreate()
    }

    // J01: defaults of both preference screens, the storage and attach-action migrations, crash
    // reporting from the analytics setting, and the config database.
    @Test
    fun firstLaunchWritesDefaultsAndMigratesLegacySettings() {
        relaunch("pref_storage_path" to "/storage/sdcard1", "pref_autostart_vr" to true, "pref_analytics" to false)

        assertEquals("video/avc", prefs.getString("pref_video_codec", null))
        assertEquals("disabled", prefs.getString("pref_detach_action", null))
        assertTrue(prefs.getBoolean("pref_primary_audio_enabled", false))
        assertEquals("none", prefs.getString("pref_audio_performance_mode", null))

        // The old storage key is removed once its value has moved to pref_volume_path.
        assertFalse(prefs.contains("pref_storage_path"))
        assertEquals("/storage/sdcard1", prefs.getString("pref_volume_path", null))
        assertEquals(Environment.DIRECTORY_PICTURES + "/nExt Camera", prefs.getString("pref_relative_photo_path", null))
        assertEquals(Environment.DIRECTORY_MOVIES + "/nExt Camera", prefs.getString("pref_relative_video_path", null))
        // A legacy pref_autostart_vr of true becomes the attach action "start_vr".
        assertEquals("start_vr", prefs.getString("pref_attach_action", null))
        assertFalse(prefs.contains("pref_autostart_vr"))

        // This follows from the legacy pref_analytics being false.
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        // Room refuses the main thread, as the app's callers do their reads and writes elsewhere.
        val configs = ConfigDatabase.getInstance().configs()
        // The write and the read-back both run on the io scheduler, and the outer blockingGet
        // waits for the row.
        val stored = Single.fromCallable {
            // The row is keyed by vendor 0x1209 and product 1, the same pair observeFrames reads
            // back.
            configs.setState(DeviceConfig(0x1209, 1).apply { selectedVideoConfig = 0x0102; brightness = 40 })
            configs.observeFrames(0x1209, 1).blockingGet()
        }.subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(0x0102, stored.selectedVideoConfig)
        assertEquals(40, stored.brightness)
    }
}
