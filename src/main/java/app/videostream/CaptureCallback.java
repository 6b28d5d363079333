/*
 * Callback contract for reporting captured images, saved image URIs, errors and stop events from a
 * ServiceApi.
 */
package app.videostream;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

public interface CaptureCallback {

    void onImageReady(Uri originalFileUri, Bitmap bitmap);

    void onError(ServiceApi api, Throwable throwable);

    void onImagesSaved(ServiceApi service, List<Uri> uris);

    void onStopped(ServiceApi service);

}
