/*
 * Adapts Crashlytics logging to a plain (String) -> Unit function, forwarding each string
 * unchanged.
 */
package app.analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger(private val crashlytics: FirebaseCrashlytics) : (String) -> Unit {
    override fun invoke(p1: String) {
        crashlytics.log(p1)
    }
}
