/*
 * Receives status events with an event, mode, interval and raw data bytes.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

public interface StatusListener {
    @Keep
    void onStatusEvent(int event, int mode, int interval, byte[] data);
}
