/*
 * Holds a count of events over a period of a time unit and converts it to events per second.
 */
package app.timing;

import java.util.concurrent.TimeUnit;

public final class Rate {

    public long count;
    public long period;
    public TimeUnit unit;

    public Rate(long count, long period, TimeUnit unit) {
        this.count = count;
        this.period = period;
        this.unit = unit;
    }

    public final double ratePerSecond() {
        switch (this.unit) {
            default:
                // For seconds and longer units, the period is first converted to whole seconds:
                // 120 events over 2 minutes gives 120/120 = 1.0. A zero result yields Infinity, or
                // NaN when count is also 0.
                return (double)this.count / (double)this.unit.toSeconds(this.period);
            case NANOSECONDS:
                long nanosPerSecond = TimeUnit.SECONDS.toNanos(1L);
                // For sub-second units, count/period is scaled by that unit's ticks per second: 5
                // events over 500 ms gives 5/500*1000 = 10.0.
                return (double)this.count / (double)this.period * (double)nanosPerSecond;
            case MICROSECONDS:
                long microsPerSecond = TimeUnit.SECONDS.toMicros(1L);
                return (double)this.count / (double)this.period * (double)microsPerSecond;
            case MILLISECONDS:
                long millisPerSecond = TimeUnit.SECONDS.toMillis(1L);
                return (double)this.count / (double)this.period * (double)millisPerSecond;
        }
    }
}
