/*
 * Coroutine exception handler that passes exceptions to the platform's uncaught exception
 * pre-handler on Android API 26 and 27. The pre-handler getter is looked up on Thread by
 * reflection the first time it is used. It is kept only if public and static, so it can be invoked
 * without a receiver. On other API levels, or when no such handler exists, the exception is left
 * untouched here.
 */
package app.coroutines.android

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AndroidExceptionPreHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    private val preHandler: Method? by lazy {
        try {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
        } catch (t: Throwable) {
            null
        }.takeIf {
            it != null && Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            val preHandler = this.preHandler?.invoke(null)
            if (preHandler is Thread.UncaughtExceptionHandler) {
                preHandler.uncaughtException(Thread.currentThread(), exception)
            }
        }
    }
}
