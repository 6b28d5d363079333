/*
 * Runs at process start: it fills in preference defaults, moves old preference keys to their
 * replacements, turns crash reporting on or off by the analytics setting, and creates the shared
 * config database, image loader, logging tree and remote config defaults.
 */
package pl.seltavan

import android.app.Application
import android.os.Build
import android.os.Environment
import androidx.preference.PreferenceManager
import androidx.room.Room
import app.analytics.CrashlyticsTree
import app.analytics.disableCrashReporting
import app.analytics.enableCrashReporting
import app.camera.settings.AppSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso
import pl.seltavan.config.ConfigDatabase
import timber.log.Timber

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // With the readAgain flag true, defaults are read on every start; keys added to the XML
        // later are filled in, and values already stored are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true)
        PreferenceManager.setDefaultValues(this, R.xml.audio_preferences, true)

        val preferences = AppSettings(this)
        // The old boolean keys are folded into pref_attach_action. When pref_autostart_vr exists
        // at all, even as false, pref_start_fullscreen is not checked; a key set to false stays in
        // place, since only the true case removes it.
        if (preferences.prefs.contains("pref_autostart_vr")) {
            if (preferences.prefs.getBoolean("pref_autostart_vr", false)) {
                preferences.prefs.edit()
                    .putString("pref_attach_action", "start_vr").remove("pref_autostart_vr").apply()
            }
        } else if (preferences.prefs.contains("pref_start_fullscreen")) {
            if (preferences.prefs.getBoolean("pref_start_fullscreen", false)) {
                preferences.prefs.edit()
                    .putString("pref_attach_action", "start_fullscreen").remove("pref_start_fullscreen").apply()
            }
        }
        if (preferences.prefs.contains("pref_storage_path")) {
            val edit = preferences.prefs.edit()
            // The old path is copied to pref_volume_path only from API 24 up, while the relative
            // photo and video paths are set and the old key is removed on every version.
            if (Build.VERSION.SDK_INT >= 24) {
                edit.putString("pref_volume_path", preferences.prefs.getString("pref_storage_path", null))
            }
            edit.putString("pref_relative_photo_path", Environment.DIRECTORY_PICTURES + "/nExt Camera")
                .putString("pref_relative_video_path", Environment.DIRECTORY_MOVIES + "/nExt Camera")
                .remove("pref_storage_path")
                .apply()
        }

        if (AppSettings(this).isAnalyticsEnabled()) {
            enableCrashReporting()
        } else {
            disableCrashReporting()
        }

        // Guarded so that an instance already present is not replaced.
        if (ConfigDatabase.instance == null) {
            ConfigDatabase.instance = Room.databaseBuilder(this, ConfigDatabase::class.java, "config.db").build()
        }

        // Build the image loader and register it as the global instance
        // A second assignment throws IllegalStateException, so this must run once per process.
        Picasso.setSingletonInstance(Picasso.Builder(applicationContext).build())

        // Register the logging tree
        Timber.plant(CrashlyticsTree())

        // 79 is the same threshold InAppUpdateHelper compares against with >, so these defaults
        // alone never start an update: 79 > 79 is false.
        val check: Map<String, Any> = mapOf(
            "UPDATE_CODE_FLEXIBLE" to 79,
            "UPDATE_CODE_IMMEDIATE" to 79
        )

        // The defaults are applied asynchronously, so a read made before they land can see the
        // library's own default instead.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(check)
    }
}
