/*
 * Callbacks for a capture run against the USB service API: its start, any failure, each saved
 * image, and the final list of files.
 */
package app.usb;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

public interface CaptureListener {
   void onFailed(UsbServiceApi service, Throwable error);

   void onFilesReady(UsbServiceApi service, List<Uri> files);

   void onImageSaved(Uri uri, Bitmap bitmap);

   void onStarted(UsbServiceApi service);
}
