/*
 * Runs one of three TvActivity steps against the bound ServiceApi, chosen by the kind given to the
 * constructor. Kind 0 decides what the screen shows from the service state. With no video device,
 * it requests USB permission for a found device or shows the no-camera state. With a device and a
 * current stream, it finishes the background animation, observes the device, hides the primary
 * text and shows the surface. With a device but no stream, it hands the device to
 * onVideoDeviceReady. Kind 1 hooks the stream reader's surface callback onto the surface view, and
 * any other kind attaches a found USB device.
 */
package app.tv.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import app.common.Holder;
import app.overlay.ui.UsbCameraActivity;
import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import app.videostream.VideoStreamReader;

import camera.LayoutBindings;

import app.drawables.RotatingPatternDrawable;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import pl.seltavan.jni.VideoDevice;
import pl.seltavan.jni.VideoStream;
import pl.seltavan.tv.TvActivity;
import pl.seltavan.tv.TvConfigureActivity;

public final class TvActivityServiceAction implements ServiceBindingFragment.ServiceCallback {

    @Override
    public final void accept(Object val) {
        switch (this.kind) {
            case 0: {
                final TvActivity activity = this.activity;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = TvActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "serviceApi");
                // Both values are read once up front; the branches below test the device holder
                // first and only then whether a stream is already current.
                VideoStream stream = serviceApi.getStreamReader().currentStream;
                Holder<VideoDevice> videoDevice = serviceApi.getVideoDevice();
                if (videoDevice.isEmpty()) {
                    UsbDevice usbDevice = activity.findUsbDevice(serviceApi);

                    // findUsbDevice may return null, which means there is no USB device to request
                    // permission for.
                    if (usbDevice != null) {
                        activity.requestUsbPermission(serviceApi, usbDevice);
                    } else {
                        activity.showNoCamera();
                    }
                } else if (stream != null) {
                    // binding is late-initialized; each read is checked and throws an
                    // uninitialized-property exception if the layout has not been bound yet.
                    LayoutBindings binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }

                    Drawable background = ((View) binding.containerView).getBackground();
                    if (background instanceof RotatingPatternDrawable) {
                        RotatingPatternDrawable drawable = (RotatingPatternDrawable) background;
                        // jump the background animation straight to its end state
                        drawable.animator.start();
                        drawable.animator.end();
                    }

                    Intent intent = new Intent(activity, TvConfigureActivity.class);
                    // videoDevice.get() is only reached after isEmpty returned false.
                    activity.observeVideoDevice(serviceApi, videoDevice.get(), intent);
                    binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }

                    ((TextView) binding.primaryView).setVisibility(View.GONE);
                    binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }

                    ((SurfaceView) binding.surfaceView).setVisibility(View.VISIBLE);
                } else {
                    activity.onVideoDeviceReady(serviceApi, videoDevice.get());
                }


                break;
            }
            case 1: {
                final TvActivity activity = this.activity;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = TvActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "serviceApi");
                VideoStreamReader reader = serviceApi.getStreamReader();
                LayoutBindings binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }

                // Adding reader.surfaceCallback to the holder lets the reader receive the
                // surface's created, changed and destroyed events; requireNonNull makes a null
                // reader fail here rather than inside addCallback.
                SurfaceHolder holder = ((SurfaceView) binding.surfaceView).getHolder();
                Intrinsics.checkNotNullExpressionValue(holder, "binding.surfaceView.holder");
                Objects.requireNonNull(reader);
                holder.addCallback(reader.surfaceCallback);


                break;
            }
            default: {
                final UsbCameraActivity activity = this.activity;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = TvActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "api");
                UsbDevice usbDevice = activity.findUsbDevice(serviceApi);

                // When no USB device is found, nothing is attached and nothing is shown, unlike
                // kind 0, which falls back to showNoCamera.
                if (usbDevice != null) {
                    serviceApi.attachDevice(usbDevice);
                }


                break;
            }
        }
    }

    public TvActivityServiceAction(TvActivity tvActivity, int kind) {
        this.kind = kind;
        this.activity = tvActivity;
    }
    public final int kind;
    public final TvActivity activity;
}
