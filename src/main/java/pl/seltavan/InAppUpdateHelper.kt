/*
 * Lifecycle observer that, when its owner is created, asks the Play update manager for update info
 * and acts on the result. A downloaded update gets an indefinite snackbar whose restart action is
 * ClickAction(this, 0). An available update is started as immediate or flexible, depending on the
 * store priority, the staleness and two remote config codes, and a developer-triggered update in
 * progress gets the immediate flow. Flexible prompts are spaced out through the remind_time
 * preference.
 */
package pl.seltavan

import android.app.Activity
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import app.binding.ClickAction
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber
import java.util.concurrent.TimeUnit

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
                // findViewById must find R.id.overlayFrag in the activity's layout, or
                // Snackbar.make throws.
                Snackbar.make(activity.findViewById(R.id.overlayFrag), R.string.update_is_ready, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.restart, ClickAction(this, 0))
                    .show()
                return@addOnSuccessListener
            }
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // Other availability values, such as no update available, match no branch and take no
            // action.
            when (info.updateAvailability()) {
                UpdateAvailability.UPDATE_AVAILABLE -> {
                    Timber.i("Update available (%d), staleness: %s", info.availableVersionCode(), info.clientVersionStalenessDays())
                    // Priority 4 and up, or a remote code above 79, asks at once; otherwise a stale or
                    // remotely flagged update is downloaded in the background, offered again 3 days later
                    // at the earliest.
                    if (info.updatePriority() >= 4 || remoteConfig.getLong("UPDATE_CODE_IMMEDIATE") > 79) {
                        startUpdate(info, AppUpdateType.IMMEDIATE)
                    } else if ((info.updatePriority() >= 1 && (info.clientVersionStalenessDays() ?: 0) >= 7 || remoteConfig.getLong("UPDATE_CODE_FLEXIBLE") > 79)
                        && preferences.getLong("remind_time", 0L) < System.currentTimeMillis()) {
                        // The reminder is stored before the flow starts, so a flexible prompt that
                        // is declined or fails is still not offered again for 3 days.
                        preferences.edit().putLong("remind_time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)).apply()
                        startUpdate(info, AppUpdateType.FLEXIBLE)
                    }
                }
                // The immediate flow is started again for a developer-triggered update in
                // progress, with no priority or reminder check.
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> startUpdate(info, AppUpdateType.IMMEDIATE)
            }
        }.addOnFailureListener { Timber.w(it, "In-app update check failed") }
    }

    /**
     * Returns the Task from startUpdateFlow; neither caller here uses it, so the flow's outcome is
     * not awaited or logged.
     */
    private fun startUpdate(info: AppUpdateInfo, type: Int) =
        appUpdateManager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(type))

}
