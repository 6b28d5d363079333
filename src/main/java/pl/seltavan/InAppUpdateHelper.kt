package pl.seltavan

import android.app.Activity
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import app.binding.ClickAction
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

class InAppUpdateHelper(val activity: Activity) : DefaultLifecycleObserver {

    @JvmField val appUpdateManager: AppUpdateManager
    val preferences: SharedPreferences

    init {
        val context = activity.applicationContext
        appUpdateManager = AppUpdateManagerFactory.create(context)
        preferences = PreferenceManager.getDefaultSharedPreferences(activity)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Without a store the query fails and nothing is shown; the failure is only logged.
        this.appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            Timber.i("Recommended: %d", FirebaseRemoteConfig.getInstance().getLong("UPDATE_CODE_FLEXIBLE").toInt())
            Timber.d("installStatus: %d", info.installStatus())
            // A downloaded update is offered with a restart until the bar is dismissed.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                Snackbar.make(activity.findViewById(R.id.overlayFrag), R.string.update_is_ready, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.restart, ClickAction(this, 0))
                    .show()
            }
        }.addOnFailureListener { Timber.w(it, "In-app update check failed") }
    }

    /**
     * The other lifecycle callbacks do nothing.
     */
}
