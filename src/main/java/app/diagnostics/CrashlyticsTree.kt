/*
 * Timber tree that forwards messages to the Crashlytics log and records any attached throwable as
 * a non-fatal exception. Messages below INFO are filtered out by `isLoggable`.
 */
package app.diagnostics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Only the message text is logged; tag and priority are dropped.
        crashlytics.log(message)
        if (t != null) {
            crashlytics.recordException(t)
        }
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        // Only log Info, Warn, Error and Assert.
        return priority >= Log.INFO
    }
}
