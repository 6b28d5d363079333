package pl.seltavan

import android.app.Activity
import android.content.SharedPreferences
import androidx.lifecycle.l_2
import androidx.preference.e_2
import e.o_2
import j4.b_2
import j4.q_2
import k4.c_2

class InAppUpdateHelper(val activity: Activity) : androidx.lifecycle.d {

    val appUpdateManager: b_2
    val preferences: SharedPreferences

    init {
        val context = activity.applicationContext
        // The shared component is created once, under the class lock, from the application
        // context. The given context is used if there is none.
        val component: q_2 = synchronized(j4.d::class.java) {
            if (j4.d.a == null) {
                val appContext = context.applicationContext
                val wrapper = o_2(appContext ?: context)
                j4.d.a = q_2(wrapper)
            }
            j4.d.a
        }

        appUpdateManager = (component.g as c_2).h() as b_2
        // Mode 0 opens the preferences file privately.
        preferences = activity.getSharedPreferences(e_2.b(activity), 0)
    }

    override fun a(owner: l_2) {
        this.appUpdateManager.c().n(
            f1.t_2(this, 11)
        ).c()
    }

    /**
     * The other lifecycle callbacks do nothing.
     */
    override fun b(owner: l_2) {}

    override fun c() {}

    override fun f(owner: l_2) {}

    override fun g() {}

    override fun h(owner: l_2) {}
}
