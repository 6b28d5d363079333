package pl.seltavan

import android.os.Environment
import android.os.UserHandle
import app.notification.NotificationQueue
import com.squareup.picasso.Picasso
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowStorageManager
import org.robolectric.shadows.StorageVolumeBuilder
import pl.seltavan.config.ConfigDatabase
import timber.log.Timber
import java.nio.file.Files

/**
 * Before each test's App starts (listed in src/test/resources/META-INF/services): Robolectric keeps
 * static state from test to test, while App.onCreate runs for each one and may set Picasso's
 * singleton once per process only, so this drops what the last App set up (also the queued warnings); and it gives the device
 * the primary storage volume that every phone has and Robolectric lacks.
 */
class AppStateReset : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        reset()
        ShadowStorageManager().addStorageVolume(
            StorageVolumeBuilder("emulated", primaryStorage, "Internal storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setMaxFileSize(0).build())
    }

    companion object {
        private val primaryStorage = Files.createTempDirectory("storage").toFile()

        fun reset() {
            // Picasso's class is loaded (so needs the main looper) only once an App has started.
            val database = ConfigDatabase.instance ?: return
            Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
            database.close()
            ConfigDatabase.instance = null
            Timber.uprootAll()
            NotificationQueue.messages.clear()
        }
    }
}
