/*
 * IOException carrying a native result code that is also appended to the message, e.g. "msg (-3)".
 * The one-argument form uses 0.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public class AudioException extends IOException {
    private final int result;
    public AudioException(String msg) {
        this(msg, 0);
    }

    public AudioException(String msg, int result) {
        super(msg + " (" + result + ")");
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
