/*
 * Adapts Crashlytics breadcrumb logging to a plain string callback.
 */
package app.diagnostics

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashLogAction(private val crashlytics: FirebaseCrashlytics) : (String) -> Unit {
    override fun invoke(message: String) {
        crashlytics.log(message)
    }
}
