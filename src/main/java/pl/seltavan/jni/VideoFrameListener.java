/*
 * Callbacks for native stream code: each frame with its size and switch flag, stream start, and
 * stream stop with an exit code.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Native frame listener.
 */
public interface VideoFrameListener {
    @Keep
    void onFrameUpdate(@NonNull FrameBuffer frame, int width, int height, boolean shouldSwitch);
    @Keep
    void onStreamStop(int exit_code);
    @Keep
    void onStreamStart();
}
