/*
 * Task whose run forwards the request held by a StillImageCapture to the service's
 * VideoStreamReader for a still capture.
 */
package app.videostream;

import app.camera.StillImageCapture;
import pl.seltavan.usb.UsbService;

public final class StillCaptureTask implements h7.a_2 {
    public final UsbService service;
    public final StillImageCapture stillCapture;

    @Override
    public final void run() {
        // The reader is taken from the service when run executes, not when the task is built.
        VideoStreamReader reader = this.service.videoStreamReader;
        reader.captureStill(this.stillCapture.request);
    }

    public StillCaptureTask(UsbService service, StillImageCapture stillCapture) {
        this.service = service;
        this.stillCapture = stillCapture;
    }
}
