/*
 * Hosts the settings screens in android.R.id.content and opens sub-screens as preferences request
 * them. On a fresh start it shows the settings root and, for the two configure actions, pushes the
 * video or audio screen above it on the back stack. Preference clicks open the about and audio
 * screens directly. Any other screen needs a connected video device; without one the activity asks
 * for permission on the first attached USB device instead.
 */
package pl.seltavan.config

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.usb.UsbServiceFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.camera.settings.SettingsFragment
import app.camera.settings.VideoPreferenceFragment
import app.timing.Optional as DeviceHolder
import app.usb.UsbServiceApi
import kotlin.coroutines.CoroutineContext

class ConfigureActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
    CoroutineScope {
    /**
     * Coroutines started through this activity's coroutineContext run on Dispatchers.Default.
     */
    val component: CoroutineScope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = component.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before any preference click, since onPreferenceStartFragment reads the
        // service binder through it.
        usbServiceFragment = UsbServiceFragment.obtain(this)

        // After recreation the fragment manager restores the shown fragments, so they are added
        // only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(
                android.R.id.content,
                SettingsFragment()
            ).commit()
            when (intent.action) {
                "action.CONFIGURE_CURRENT_DEVICE" -> {
                    // addToBackStack lets Back return to the settings root added just before.
                    run {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                android.R.id.content,
                                VideoPreferenceFragment()
                            ).addToBackStack(null).commit()
                    }
                }

                "action.CONFIGURE_AUDIO" -> {
                    run {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                android.R.id.content,
                                AudioConfigureFragment()
                            ).addToBackStack(null).commit()
                    }
                }
            }
        }
    }

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        when (pref.fragment) {
            AboutFragment::class.java.name -> {
                val newFragment =
                    supportFragmentManager.fragmentFactory
                        .instantiate(classLoader, pref.fragment!!)
                supportFragmentManager.beginTransaction().run {
                    // FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                    setTransition(4097)
                    replace(android.R.id.content, newFragment)
                    addToBackStack(null)
                    commit()
                }
                return true
            }

            AudioConfigureFragment::class.java.name -> {
                val newFragment =
                    supportFragmentManager.fragmentFactory
                        .instantiate(classLoader, pref.fragment!!)
                supportFragmentManager.beginTransaction().run {
                    // Same open transition as the about screen.
                    setTransition(4097)
                    replace(android.R.id.content, newFragment)
                    addToBackStack(null)
                    commit()
                }
                return true
            }
        }
        // binder is null while the service is unbound, and then no video device counts as
        // connected.
        val api = usbServiceFragment.binder as UsbServiceApi?
        val connectedDevice = api?.videoDevices ?: DeviceHolder.EMPTY
        if (!connectedDevice.isPresent()) {
            // No camera is connected yet: try the first attached USB device instead of opening the screen
            val device = api?.devices?.firstOrNull()
            if (device != null) {
                // The permission request runs in the activity's coroutine scope; the click returns
                // at once.
                launch {
                    (usbServiceFragment.binder as UsbServiceApi?)?.requestPermission(device)
                }
            }
            // false: no screen is opened for this click.
            return false
        }
        val newFragment =
            supportFragmentManager.fragmentFactory
                .instantiate(classLoader, pref.fragment!!)
        supportFragmentManager.beginTransaction().run {
            // Unlike the two screens above, this one opens without a transition.
            replace(android.R.id.content, newFragment)
            addToBackStack(null)
            commit()
        }
        return true
    }

    lateinit var usbServiceFragment: UsbServiceFragment
}
