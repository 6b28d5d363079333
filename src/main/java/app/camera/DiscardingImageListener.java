/*
 * Takes the newest frame and closes it without using it, so the reader's buffers are freed while
 * no capture is wanted; INSTANCE is one shared stateless copy.
 */
package app.camera;

import android.media.Image;
import android.media.ImageReader;

public final class DiscardingImageListener implements ImageReader.OnImageAvailableListener {
    public static final DiscardingImageListener INSTANCE = new DiscardingImageListener();

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader reader) {
        StillImageCapture.FrameConverter frameConverter = StillImageCapture.NONE;
        Image image = reader.acquireLatestImage();
        Object[] objArr = new Object[0];
        la.a_2.c.h("image available, but not taking", objArr);
        // acquireLatestImage returns null when no frame is queued, so only a real image is closed.
        if (image != null) {
            image.close();
        }
    }
}
