/*
 * Adapts one result callback into CaptureCallback and error notifications on a
 * UsbService.LocalBinder, choosing its behaviour by the kind fixed at construction.
 */
package app.videostream;

import android.graphics.Bitmap;
import android.net.Uri;

import app.camera.DvrRecorder;
import pl.seltavan.usb.UsbService;

public final class CaptureResultHandler implements h7.d_2, DvrRecorder.RecorderEventListener {
    public final int kind;

    public final UsbService.LocalBinder owner;

    // kind 1 receives an (uri, bitmap) pair of a captured image, any other kind receives an error
    @Override
    public void d(final Object o) {
        // With kind 1, o is cast to e8.d_2, whose fields a and b hold the Uri and Bitmap, and
        // every callback in owner.captureCallbacks gets the pair in list order.
        switch (kind) {
            case 1:
                e8.d_2 result = (e8.d_2) o;
                Uri uri = (Uri) result.a;
                Bitmap bitmap = (Bitmap) result.b;
                for (CaptureCallback callback : owner.captureCallbacks) {
                    callback.onImageReady(uri, bitmap);
                }
                break;

            default:
                owner.notifyError((Throwable) o);
                break;
        }
    }

    public CaptureResultHandler(UsbService.LocalBinder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

}
