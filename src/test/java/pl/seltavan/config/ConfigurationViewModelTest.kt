/*
 * Puts AnalyticsListener on the pref_analytics switch of a SettingsHost list, then clicks the
 * switch and confirms the dialog that appears. It then checks that the opt-out reached all four
 * places: the switch, shared preferences, AppSettings and Crashlytics.
 */
package pl.seltavan.config

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import app.camera.settings.AppSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.config.prefs.SettingsHost

@RunWith(RobolectricTestRunner::class)
class ConfigurationViewModelTest {
    // J34: turning statistics off asks first; confirming turns the switch and crash reporting off.
    @Test
    fun analyticsOptOutIsConfirmedThenTurnsReportingOff() {
        val host = SettingsHost.start()
        val context = host.requireContext()
        val switch = host.findPreference<SwitchPreference>("pref_analytics")!!
        // The host is a plain preference list, so the listener that asks before turning the switch
        // off is attached here by hand.
        switch.onPreferenceChangeListener = ConfigurationViewModel.AnalyticsListener(context)
        // Collection starts enabled, so the final assert shows the confirmation turned it off.
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        switch.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue("still on until confirmed", switch.isChecked)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(switch.isChecked)
        // The default is true, so false here can only come from a stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_analytics", true))
        assertFalse(AppSettings(context).isAnalyticsEnabled)
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
    }
}
