/*
 * Prepares MainActivity's preview once the USB service is bound. Code 0 picks the next step from
 * the device state: request permission for a found USB device, show the no-camera state, reconnect
 * an existing stream, or hand a new video device to onVideoDeviceConnected. Any other code wires
 * the surface view. It puts the stream reader's surface callback and a PreviewSurfaceCallback on
 * the view's holder, and scale and viewer gesture listeners on the activity's touch targets.
 */
package app.binding;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Objects;

import app.camera.ui.ScaleGestureListener;
import app.camera.ui.SpinnerDrawable;
import app.camera.ui.ViewerGestureListener;
import app.timing.Optional;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import app.usb.VideoStreamReader;
import pl.seltavan.databinding.ActivityMainBinding;
import pl.seltavan.MainActivity;
import pl.seltavan.OverlayFragment;
import pl.seltavan.config.ConfigureActivity;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.jni.VideoStream;

public final class SurfaceAction implements ServiceBinderFragment.ServiceCallback {
    public final int action;
    public final MainActivity activity;

    public SurfaceAction(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void deliver(Object obj) {
        switch (this.action) {
            case 0: {
                MainActivity activity = this.activity;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int flag = MainActivity.DEFAULT_FLAG;
                // The stats listener is registered while the screen is started, before the device
                // state is checked, on every branch; onStop removes it.
                serviceApi.setAudioListener(activity.getHelper());
                // The stream is read before the device check, but it only matters when a video
                // device is present.
                VideoStream videoStream = serviceApi.getVideoStreamReader().getStream();
                Optional<VideoDevice> videoDevices = serviceApi.getVideoDevices();
                if (!videoDevices.isPresent()) {
                    UsbDevice usbDevice = activity.findUsbDevice(serviceApi);
                    if (usbDevice != null) {
                        activity.requestPermission(serviceApi, usbDevice);
                    } else {
                        activity.showNoCameraState();
                    }
                } else if (videoStream != null) {
                    ActivityMainBinding binding = activity.binding;
                    Drawable background = ((View) binding.shutter).getBackground();
                    // The shutter's background is touched only when it is a SpinnerDrawable; its
                    // animator is then started and ended back to back before connecting.
                    if (background instanceof SpinnerDrawable) {
                        SpinnerDrawable spinnerDrawable = (SpinnerDrawable) background;
                        spinnerDrawable.animator.start();
                        spinnerDrawable.animator.end();
                    }
                    activity.connectDevice(serviceApi, videoDevices.get(), new Intent(activity, ConfigureActivity.class));
                    View statusText = activity.binding.noCameraLabel;
                    // The stats text is shown only when frame debugging is on.
                    statusText.setVisibility(View.GONE);
                    activity.binding.surfaceView.setVisibility(View.VISIBLE);
                    activity.binding.statsLabel.setVisibility(activity.getSettingsHelper().isDebugFramesEnabled() ? View.VISIBLE : View.GONE);
                } else {
                    activity.onVideoDeviceConnected(serviceApi, videoDevices.get());
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int flag = MainActivity.DEFAULT_FLAG;
                VideoStreamReader videoStreamReader = serviceApi.getVideoStreamReader();
                ActivityMainBinding binding = activity.binding;
                SurfaceHolder holder = ((SurfaceView) binding.surfaceView).getHolder();
                // A null reader throws here, before any surface callback or gesture listener is
                // installed.
                Objects.requireNonNull(videoStreamReader);
                // The same holder later also gets a PreviewSurfaceCallback with the service API
                // and activity; SurfaceHolder passes surface events to every callback added to it.
                holder.addCallback(videoStreamReader.surfaceCallback);
                // Each gesture listener gets a reader and an overlay fragment fetched anew from
                // the service and the activity. The two listeners are assigned to the touch
                // targets' listener fields, which replaces any listeners set there before.
                VideoStreamReader scaleReader = serviceApi.getVideoStreamReader();
                OverlayFragment overlayFragment = activity.getOverlayFragment();
                ScaleGestureListener scaleGestureListener = new ScaleGestureListener(scaleReader, overlayFragment);
                VideoStreamReader viewerReader = serviceApi.getVideoStreamReader();
                OverlayFragment viewerOverlayFragment = activity.getOverlayFragment();
                ViewerGestureListener viewerGestureListener = new ViewerGestureListener(viewerReader, viewerOverlayFragment);
                activity.getTouchTargets().scaleTarget.listener = scaleGestureListener;
                activity.getTouchTargets().gestureTarget.listener = viewerGestureListener;
                ((SurfaceView) activity.binding.surfaceView).getHolder().addCallback(new PreviewSurfaceCallback(serviceApi, activity));
                return;
            }
        }
    }
}
