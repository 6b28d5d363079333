/*
 * Wraps an InputConnection so that committed content goes first to a callback, and reaches the
 * wrapped connection only when the callback returns false.
 */
package app.input.ime;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.u_2;

public class ContentInputConnection extends InputConnectionWrapper {

    public final ContentCommitCallback callback;

    public ContentInputConnection(InputConnection target, boolean mutable,
                                  ContentCommitCallback callback) {
        super(target, mutable);
        this.callback = callback;
    }

    /**
     * Hands the committed content to the callback and falls back to the default handling
     * when the callback does not consume it.
     */
    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags,
                                 Bundle bundle) {
        // The payload is null when the info is null or the device runs below API 25. The callback
        // is still called with that null payload.
        var payload = inputContentInfo != null && Build.VERSION.SDK_INT >= 25
                ? new ContentPayload(new ContentPayload.InfoHolder(inputContentInfo)) : null;
        // The callback must be a u_2 instance or the cast throws. A true result consumes the
        // content and the wrapped target is never called.
        if (((u_2) this.callback).a(payload, flags, bundle)) return true;
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
