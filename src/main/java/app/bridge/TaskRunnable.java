/*
 * Deferred cleanup action chosen by kind: kind 0 unregisters a table observer from the database,
 * and any other kind stops recording on a still capture's stream.
 */
package app.bridge;

import app.usb.VideoStreamReader;

import app.capture.StillCapture;

import app.dispatch.l_2;
import app.dispatch.u_2;

import pl.seltavan.usb.UsbService;

public final class TaskRunnable implements w7.a_2 {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    @Override
    public final void run() {
        // Serves as the release step for MultiCallback: kind 0 for its table change stream, kind 1
        // after a photo capture.
        switch (kind) {
            case 0:
                {
                    u_2 database = (u_2) receiver;
                    l_2.c_2 observer = (l_2.c_2) argument;
                    database.e.d(observer);
                    return;
                }
            default:
                {
                    UsbService service = (UsbService) receiver;
                    StillCapture still = (StillCapture) argument;
                    VideoStreamReader reader = service.videoStreamReader;
                    // Without a reader it throws instead of stopping the stream.
                    if (reader == null) {
                        ga.u_2.w("videoStreamReader");
                        throw null;
                    }
                    reader.stopRecording(still.streamId);
                    return;
                }
        }
    }

    public TaskRunnable(Object o1, Object o2, int i) {
        kind = i;
        receiver = o1;
        argument = o2;
    }
}
