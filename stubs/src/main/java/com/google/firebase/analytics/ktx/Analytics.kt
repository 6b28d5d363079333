/*
 * Stand-in for the Kotlin helpers of Firebase Analytics (com.google.firebase:firebase-analytics-ktx,
 * not served on Maven Central), over the stand-in FirebaseAnalytics. Firebase is the real object of
 * com.google.firebase:firebase-common.
 */
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance()

/** Logs the event with the parameters that the block sets. */
inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }
}
