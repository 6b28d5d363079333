/*
 * Holds the warnings waiting to be shown, at most one per id, plus the ids the user has silenced.
 * Changes are announced on eventBus as QueueChanged. schedule adds an entry that a main-thread
 * Handler removes after ten seconds.
 */
package app.notification

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.camera.settings.AppSettings
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList

object NotificationQueue {

    val messages = CopyOnWriteArrayList<Message>()
    val blacklist = mutableSetOf<Int>()

    val eventBus = PublishSubject.create<Any>()

    fun enqueue(type: Int): Boolean {
        if (type in blacklist) {
            return false
        }

        val message = Message(type)
        // Message equality is by id, so a repeat swaps in an equal entry without emitting an
        // event.
        if (messages.contains(message)) {
            messages[messages.indexOf(message)] = message
        } else {
            messages.add(message)
            eventBus.onNext(QueueChanged)
        }
        return true
    }

    // Delayed messages carry the notification id in `what`
    val handler = Handler(
        Looper.getMainLooper(),
        Handler.Callback {
            val message = it.what
            NotificationQueue.remove(message)
            true
        }
    )

    fun schedule(type: Int) {
        if (NotificationQueue.enqueue(type)) {
            handler.removeMessages(type)
            // A repeat call restarts the timer: scheduling id 4 at 0 s and again at 6 s removes it
            // at 16 s.
            handler.sendEmptyMessageDelayed(type, 10000)
        }
    }

    fun remove(type: Int) {
        handler.removeMessages(type)
        messages.remove(Message(type))

        // The event is emitted even when nothing was removed.
        eventBus.onNext(QueueChanged)
    }

    fun isEmpty(): Boolean {
        return messages.isEmpty()
    }

    fun loadBlacklist(context: Context) {
        val settings = AppSettings(context)
        // Entries are added to the current set without clearing it. A non-numeric entry throws
        // NumberFormatException.
        val blacklist = settings.prefs.getStringSet("pref_notif_blacklist", HashSet())!!.map { it.toInt() }.toSet()
        NotificationQueue.blacklist.addAll(blacklist)
    }

    object QueueChanged

    data class Message(val id: Int)
}
