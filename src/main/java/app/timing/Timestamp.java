/*
 * Pairs a wall-clock time in microseconds with a System.nanoTime reading. The elapsed methods use
 * only nanos, so they ignore changes to the wall clock. Parceling writes and reads micros and then
 * nanos.
 */
package app.timing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public final class Timestamp implements Parcelable {

    public static final Parcelable.Creator<Timestamp> CREATOR = new Parcelable.Creator(){

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new Timestamp(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new Timestamp[size];
        }
    };
    public long micros;
    public long nanos;

    public Timestamp() {
        this.micros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
        this.nanos = System.nanoTime();
    }

    public Timestamp(long micros) {
        this.micros = micros;
        // Here nanos is micros scaled to nanoseconds, not a nanoTime reading.
        this.nanos = TimeUnit.MICROSECONDS.toNanos(micros);
    }

    public Timestamp(Parcel parcel) {
        this.micros = parcel.readLong();
        // The read order must match writeToParcel: micros first, then nanos.
        this.nanos = parcel.readLong();
    }

    public final long elapsedMicros() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - this.nanos);
    }

    public final long elapsedMicrosSince(Timestamp timestamp) {
        // The result is positive when the argument is later. Conversion truncates, so 3,000,999 ns
        // apart gives 3000 µs.
        return TimeUnit.NANOSECONDS.toMicros(timestamp.nanos - this.nanos);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Takes both readings again, as the no-argument constructor does.
     */
    public final void reset() {
        this.micros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
        this.nanos = System.nanoTime();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.micros);
        parcel.writeLong(this.nanos);
    }
}
