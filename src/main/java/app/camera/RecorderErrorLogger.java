/*
 * Receives MediaRecorder errors and only passes the what and extra codes, formatted into one
 * message, to la.a_2.c.k; it does not stop or reset the recorder.
 */
package app.camera;

import android.media.MediaRecorder;

public final class RecorderErrorLogger implements MediaRecorder.OnErrorListener {
    public static final RecorderErrorLogger INSTANCE = new RecorderErrorLogger();

    @Override // android.media.MediaRecorder.OnErrorListener
    public final void onError(MediaRecorder recorder, int what, int extra) {
        DvrRecorder dvrRecorder = DvrRecorder.NONE;
        la.a_2.c.k(e1.b_2.a("error: what ", what, ", extra: ", extra), new Object[0]);
    }
}
