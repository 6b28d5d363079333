/*
 * Builds Handlers on a given Looper, asynchronous or not, choosing by API level between the static
 * createAsync factory and a three-argument constructor found by reflection. When the object is
 * first used, it also builds a fallback: a HandlerComponent wrapping an async main-looper Handler.
 */
package app.compat

import android.os.Build
import android.os.Handler
import android.os.Looper

object HandlerFactory {
    const val NONE = 0
    /**
     * runCatching turns any failure while building the wrapper, reflective ones included, into
     * null rather than breaking the object's initialization.
     */
    private val fallback: ComponentBase? = runCatching {
        HandlerComponent(createHandler(Looper.getMainLooper(), true), null, false)
    }.getOrNull()

    // API 28+ offers Handler.createAsync; older versions use the (Looper, Callback, boolean) constructor if it exists.
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return when (async) {
            true -> when {
                Build.VERSION.SDK_INT >= 28 -> Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
                else -> when (val constructor = try {
                    // The constructor is looked up at run time, so its absence shows up as
                    // NoSuchMethodException instead of a link error.
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                } catch (e: NoSuchMethodException) {
                    // This returns from createHandler itself, so the caller gets a plain
                    // synchronous Handler rather than an exception.
                    return Handler(looper)
                }) {
                    else -> constructor.newInstance(looper, null, true)
                }
            }
            else -> Handler(looper)
        }
    }
}
