/*
 * Stand-in for androidx.room.rxjava3.EmptyResultSetException (androidx.room:room-rxjava3, not
 * served here): thrown by a Room Single query whose result set is empty.
 */
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
