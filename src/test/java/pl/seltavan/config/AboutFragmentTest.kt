/*
 * Hosts AboutFragment in a bare activity and checks the text it shows. The version must appear in
 * that text, and no heading markers may be left in it.
 */
package pl.seltavan.config

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    // J35: About renders raw/about through Markwon, with the version filled in.
    @Test
    fun aboutShowsTheRenderedTextWithTheVersion() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AboutFragment()).commitNow()
        // Runs work posted to the main looper so the rendered text is in place before it is read.
        ShadowLooper.idleMainLooper()

        val text = activity.findViewById<TextView>(android.R.id.text1).text.toString()
        assertTrue(text, text.contains("Version 1.79-daydream"))
        // A leftover "# " would mean the heading markup reached the view as plain text.
        assertTrue("markdown is rendered, not shown raw", !text.contains("# "))
    }
}
