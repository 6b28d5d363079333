/*
 * Service callbacks for MainActivity, where the mode chosen at construction picks one of four
 * actions on the ServiceApi passed to accept. Mode 0 attaches the activity's controller and then
 * starts USB permission handling, resumes an already running stream, or hands a ready device to
 * the activity; mode 1 detaches that controller; mode 2 connects a found USB device; any other
 * mode wires the surface view and touch handlers to the stream reader.
 */
package app.overlay.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import camera.UvcDeviceController;
import app.drawables.OverlayGestureListener;
import app.drawables.RotatingPatternDrawable;
import app.drawables.ScaleGestureHandler;
import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import app.videostream.VideoStreamReader;
import pl.seltavan.MainActivity;
import pl.seltavan.config.ConfigureActivity;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.jni.VideoStream;

public final class MainActivityTask implements ServiceBindingFragment.ServiceCallback {

	public final int mode;
	public final MainActivity activity;

	public MainActivityTask(MainActivity owner, int i) {
		mode = i;
		activity = owner;
	}

	@Override
	public final void accept(Object obj) {
		int i = mode;
		int defaultFlag = MainActivity.DEFAULT_FLAG;
		MainActivity mainActivity = activity;
		switch (i) {
			case 0:
				v3.f_2.f(mainActivity, "this$0");
				v3.f_2.f((ServiceApi) obj, "serviceApi");
				((ServiceApi) obj).attachController(mainActivity.controller);
				VideoStream currentStream = ((ServiceApi) obj).getStreamReader().currentStream;
				n1.a_2<VideoDevice> deviceHolder = ((ServiceApi) obj).getDeviceHolder();
				// When deviceHolder.b() is true the held device is not used; the activity looks up
				// a USB device itself, requesting permission if one is found and showing the
				// no-camera state otherwise.
				if (deviceHolder.b()) {
					UsbDevice usbDevice = mainActivity.findUsbDevice((ServiceApi) obj);
					if (usbDevice != null) mainActivity.requestUsbPermission(((ServiceApi) obj), usbDevice);
					else {
						mainActivity.showNoCamera();
					}
					return;
				} else if (currentStream != null) {
					UvcDeviceController backgroundBinding = mainActivity.binding;
					if (backgroundBinding != null) {
						Drawable background = ((View) backgroundBinding.videoDevice).getBackground();
						// Starting and then ending the animator moves the rotating pattern to its
						// end value and leaves no animation running behind the video.
						if (background instanceof RotatingPatternDrawable) {
							RotatingPatternDrawable patternDrawable = (RotatingPatternDrawable) background;
							patternDrawable.animator.start();
							patternDrawable.animator.end();
						}
						mainActivity.observeVideoDevice((ServiceApi) obj, deviceHolder.a(), new Intent(mainActivity, ConfigureActivity.class));
						UvcDeviceController textBinding = mainActivity.binding;
						if (textBinding != null) {
							((TextView) textBinding.usbManager).setVisibility(8);
							UvcDeviceController surfaceViewBinding = mainActivity.binding;
							if (surfaceViewBinding != null) {
								((SurfaceView) surfaceViewBinding.usbDevice).setVisibility(0);
								return;
							}
						}
					}
					// Reached only when one of the binding reads above is null; the method then
					// throws instead of returning.
					v3.f_2.l("binding");
					throw null;
				} else {
					mainActivity.onVideoDeviceReady(((ServiceApi) obj), deviceHolder.a());
					return;
				}
			case 1:
				v3.f_2.f(mainActivity, "this$0");
				v3.f_2.f((ServiceApi) obj, "serviceApi");
				((ServiceApi) obj).detachController(mainActivity.controller);
				return;
			case 2:
				v3.f_2.f(mainActivity, "this$0");
				v3.f_2.f((ServiceApi) obj, "api");
				UsbDevice device = mainActivity.findUsbDevice((ServiceApi) obj);
				// When no USB device is found the callback returns without connecting anything.
				if (device != null) {
					((ServiceApi) obj).connectDevice(device);
					return;
				}
				return;
			default:
				v3.f_2.f(mainActivity, "this$0");
				v3.f_2.f((ServiceApi) obj, "serviceApi");
				VideoStreamReader streamReader = ((ServiceApi) obj).getStreamReader();
				UvcDeviceController binding = mainActivity.binding;
				if (binding != null) {
					SurfaceHolder holder = ((SurfaceView) binding.usbDevice).getHolder();
					v3.f_2.e(holder, "binding.surfaceView.holder");
					// The stream reader's surfaceCallback now receives the surface lifecycle
					// events of the activity's surface view.
					holder.addCallback(streamReader.surfaceCallback);
					// Both handlers read the service's stream reader, and the gesture listener
					// also gets the overlay fragment; they replace whatever the USB helper's d.g
					// and c.g held.
					ScaleGestureHandler scaleHandler = new ScaleGestureHandler(((ServiceApi) obj).getStreamReader());
					OverlayGestureListener gestureListener = new OverlayGestureListener(((ServiceApi) obj).getStreamReader(), mainActivity.getOverlayFragment());
					mainActivity.getUsbHelper().d.g = scaleHandler;
					mainActivity.getUsbHelper().c.g = gestureListener;
					return;
				}
				v3.f_2.l("binding");
				throw null;
		}
	}
}
