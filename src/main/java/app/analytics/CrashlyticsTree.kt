package app.analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale

class CrashlyticsTree : hb.a_2.b_2() {
    override fun h(message: String, t: Throwable?) {
        FirebaseCrashlytics.getInstance().apply {
            log(message)

            if (t != null) {
                recordException(t)
            }
        }
    }

    override fun d(message: String, args: Array<out Any?>): String {
        // Locale.US keeps numbers in messages formatted the same on every device.
        return String.format(Locale.US, message, *args)
    }

    override fun g(priority: Int): Boolean {
        // Only INFO and above reach Crashlytics; VERBOSE and DEBUG are dropped.
        return priority >= Log.INFO
    }
}
