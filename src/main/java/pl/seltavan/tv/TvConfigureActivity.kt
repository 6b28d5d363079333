/*
 * Opens the TV settings screen, obtaining the USB service fragment first and showing a Leanback
 * preference fragment in the content area.
 */
package pl.seltavan.tv

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.usb.UsbServiceFragment
import app.listeners.LeanbackPreferenceCallbacks

class TvConfigureActivity : AppCompatActivity() {
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        UsbServiceFragment.obtain(this)

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (state == null) {
            supportFragmentManager
                .beginTransaction()
                .add(android.R.id.content, LeanbackPreferenceCallbacks())
                .commit()
        }
    }
}
