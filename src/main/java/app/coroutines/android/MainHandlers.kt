/*
 * Builds Handler-based dispatchers and Handlers whose messages are posted asynchronously, so they
 * are not held behind the looper's sync barriers.
 */
package app.coroutines.android

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Built eagerly for the main looper; any failure during creation leaves this null instead of
     * failing object initialisation.
     */
    private val internalMainDispatcher : HandlerDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper()), null, false)
    }.getOrNull()

    @JvmStatic
    fun createDispatcher(handler: Handler): HandlerDispatcher = HandlerContext(handler, null, false)

    @JvmStatic
    fun createHandler(looper: Looper): Handler = when {
        // From Android P, Handler.createAsync is called by reflection; an exception from that call
        // propagates.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        else -> {
            // Below P, the three-argument constructor with async set to true is tried, and a plain
            // Handler is used if that constructor does not exist.
            try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                ).newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }

}
