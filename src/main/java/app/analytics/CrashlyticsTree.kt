/*
 * A Timber tree that copies INFO and higher messages to the Crashlytics log and records any
 * attached throwable as a non-fatal exception. The priority and tag are not forwarded.
 */
package app.analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import java.util.Locale

class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        FirebaseCrashlytics.getInstance().apply {
            log(message)

            if (t != null) {
                recordException(t)
            }
        }
    }

    override fun formatMessage(message: String, args: Array<out Any?>): String {
        // Locale.US keeps number formatting the same whatever the device locale is.
        return String.format(Locale.US, message, *args)
    }

    override fun isLoggable(priority: Int): Boolean {
        return priority >= Log.INFO
    }
}
