/*
 * Keeps the pending notification ids in arrival order, the ids the user has silenced, and a
 * main-thread Handler whose message codes are those same ids. add drops silenced ids and emits
 * QueueChanged only when an id joins the list. scheduleMessage then restarts a delayed Handler
 * message for that id. loadBlacklist has to run before add for stored silenced ids to be filtered.
 */
package app.notify

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.camera.settings.AppPreferences
import observable.MutableObservable
import observable.Observable
import java.util.concurrent.CopyOnWriteArrayList

object NotificationQueue {

    class NotificationMessage(val id: Int) {
        /**
         * Equality depends only on id, so contains, indexOf and remove find a message built fresh
         * from the same id.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                other === this -> true
                other is NotificationMessage -> other.id == this.id
                else -> false
            }
        }

        override fun hashCode(): Int = id

        override fun toString(): String = "Message(id=$id)"
    }

    object QueueChanged

    /**
     * A copy-on-write list lets readers iterate while the dialog removes entries.
     */
    val messages: MutableList<NotificationMessage> = CopyOnWriteArrayList()
    val ignoredIds: MutableSet<Int> = linkedSetOf()

    val handler = Handler(Looper.getMainLooper(), QueueCallback)

    val changes: Observable<QueueChanged> = MutableObservable()

    fun isQueueEmpty(): Boolean = messages.isEmpty()

    fun loadBlacklist(context: Context) {
        ignoredIds.addAll(
            AppPreferences(context).preferences
                .getStringSet("pref_notif_blacklist", HashSet())!!
                .mapTo(HashSet()) { it.toInt() }
        )
    }

    fun add(messageId: Int): Boolean {
        if (messageId in ignoredIds) {
            return false
        }

        val message = NotificationMessage(messageId)

        if (message in messages) {
            // Re-adding an id that is already queued keeps its position and emits no change event.
            messages[messages.indexOf(message)] = message

        } else {
            messages += message
            (changes as MutableObservable<QueueChanged>).emit(QueueChanged)
        }
        return true
    }

    fun scheduleMessage(notificationId: Int, delay: Long) {
        if (add(notificationId)) {
            handler.apply {
                // Clearing the pending message first leaves one timer per id, so scheduling id 3
                // twice with a delay of 500 fires once, 500 after the second call.
                removeMessages(notificationId)
                sendEmptyMessageDelayed(notificationId, delay)
            }
        }
    }

    fun firstId() = messages.firstOrNull()?.id

}
