package pl.seltavan

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppUpdateHelperTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Play's own test double in place of the store, as the factory would hand the real one. */
    private fun check(configure: FakeAppUpdateManager.() -> Unit): FakeAppUpdateManager {
        val helper = InAppUpdateHelper(activity)
        val store = FakeAppUpdateManager(activity).apply(configure)
        InAppUpdateHelper::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(helper, store)
        helper.onCreate(activity)
        shadowOf(Looper.getMainLooper()).idle()
        return store
    }

    // J27's rules: priority 4 asks at once; a week-stale update of priority 1 downloads in the
    // background, and is not offered again within 3 days.
    @Test
    fun updatePriorityAndStalenessPickTheFlow() {
        assertTrue(check { setUpdateAvailable(80); setUpdatePriority(4) }.isImmediateFlowVisible)

        val stale: FakeAppUpdateManager.() -> Unit = { setUpdateAvailable(80); setUpdatePriority(1); setClientVersionStalenessDays(7) }
        val first = check(stale)
        assertFalse(first.isImmediateFlowVisible)
        assertTrue(first.isConfirmationDialogVisible)
        assertFalse(check(stale).isConfirmationDialogVisible)
    }
}
