/*
 * Converts the newest ImageReader frame into a Bitmap and has the owning capture save it. It then
 * sends the capture target's Uri paired with that bitmap to the emitter as one result. Any
 * exception along the way goes to the emitter instead of a result.
 */
package app.camera;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;

public final class ImageEmitterListener implements ImageReader.OnImageAvailableListener {
    public final ImageReaderCapture capture;
    public final e7.q_2 emitter;

    public ImageEmitterListener(ImageReaderCapture imageReaderCapture, e7.q_2 resultEmitter) {
        this.capture = imageReaderCapture;
        this.emitter = resultEmitter;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader reader) {
        StillImageCapture stillImageCapture = this.capture;
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            la.a_2.c.h("image available, taking", new Object[0]);
            StillImageCapture.FrameConverter frameConverter = StillImageCapture.NONE;
            Bitmap bitmap = StillImageCapture.FrameConverter.toBitmap(image);
            // Saving happens before the result is built, so a failed save throws into the catch
            // block and no result is sent.
            stillImageCapture.saveBitmap(bitmap);
            Uri uri = stillImageCapture.target.getUri();
            e8.d_2 result = new e8.d_2<>(uri, bitmap);
            ((p7.b_2.a_2) emitter).a(result);
        } catch (Exception e) {
            // errors the emitter cannot deliver go to the global handler
            if (!((p7.b_2.a_2) emitter).b(e)) {
                u7.a_2.c(e);
            }
        } finally {
            // The frame is closed in finally so it returns to the reader even when conversion or
            // saving throws; image stays null if acquiring failed.
            if (image != null) {
                image.close();
            }
        }
    }
}
