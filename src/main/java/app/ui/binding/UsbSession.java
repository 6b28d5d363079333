/*
 * Opens a USB camera through UsbManager and builds a VideoDevice, plus an AudioDevice when the
 * hardware allows, on the connection's file descriptor. connect fills the nullable fields,
 * isConnected reports whether a video device exists, and disconnect releases everything. Fields
 * are typed Object because a second constructor reuses them for a controls layout's views, so
 * connect and disconnect assume the first constructor.
 */
package app.ui.binding;

import timber.log.Timber;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.widget.Chronometer;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

import pl.seltavan.jni.AudioDevice;
import pl.seltavan.jni.UACContext;
import pl.seltavan.jni.USBContext;
import pl.seltavan.jni.UVCContext;
import pl.seltavan.jni.UVCException;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.usb.UsbConnectionException;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

import app.util.device.CameraUtils;

public final class UsbSession {

	@NonNull
	public final Object uvcContext;
	@NonNull
	public final Object uacContext;
	@NonNull
	public final Object usbManager;
	@Nullable
	public Object videoDevice;
	@Nullable
	public Object audioDevice;
	@Nullable
	public Object usbDevice;
	@Nullable
	public Object connection;

	/**
	 * Takes the UVC and UAC contexts from usbContext and the UsbManager system service; each
	 * Intrinsics check throws if its value is null.
	 */
	public UsbSession(@NonNull Context context, @NonNull USBContext usbContext) {
		Intrinsics.checkNotNullParameter(context, "context");

		uvcContext = usbContext.uvcContext;
		Intrinsics.checkNotNullExpressionValue(uvcContext, "usbContext.uvcContext");

		uacContext = usbContext.uacContext;
		Intrinsics.checkNotNullExpressionValue(uacContext, "usbContext.uacContext");

		usbManager = context.getSystemService(UsbManager.class);
		Intrinsics.checkNotNullExpressionValue(usbManager, "context.getSystemService(UsbManager::class.java)");
	}

	@NonNull
	public final VideoDevice connect(@NonNull UsbDevice device) {
		try {
			Intrinsics.checkNotNullParameter(device, "device");

			// Recorded before the permission check, so usbDevice stays set even when connect
			// throws.
			usbDevice = device;

			if (!((UsbManager) usbManager).hasPermission(device)) {
				throw new UsbConnectionException("No permission to access USB device.");
			}

			// Stored before the null check, so a failed open leaves connection null.
			UsbDeviceConnection connection = ((UsbManager) usbManager).openDevice(device);
			this.connection = connection;
			if (connection == null) {
				throw new UsbConnectionException("Failed to connect to USB device.");
			}

			try {
				// The constructor may throw UVCException without declaring it.
				if (false) {
					throw (UVCException) null;
				}
				UVCContext uvc = (UVCContext) uvcContext;
				videoDevice = new VideoDevice(uvc, uvc.handle, connection.getFileDescriptor(), device);
			} catch (UVCException e) {
				// Closed and cleared so a failed video setup does not keep the device open.
				connection.close();
				this.connection = null;
				throw e;
			}

			// Audio is optional: any Exception is logged and swallowed, leaving audioDevice at its
			// previous value. IllegalArgumentException is logged as unsupported, without a stack
			// trace.
			try {
				audioDevice = new AudioDevice(((UACContext) uacContext).handle, connection.getFileDescriptor(), device);
			} catch (IllegalArgumentException e) {
				Timber.w("USB Audio not supported by the device %s. Error: %s", CameraUtils.vendorProductId(device), e.getMessage());
			} catch (Exception e) {
				Timber.w(e, "USB Audio device %s error: %s", CameraUtils.vendorProductId(device), e.getMessage());
			}

			VideoDevice video = (VideoDevice) videoDevice;
			Intrinsics.checkNotNull(video);
			return video;
		} catch (Throwable e) {
			// Rethrows the original throwable unchanged, so checked exceptions reach callers
			// without a throws clause.
			throw sneakyThrow(e);
		}
	}

	public final boolean isConnected() {
		// Only video is checked because audio is optional.
		return videoDevice != null;
	}

	public final void disconnect() {
		Timber.i("disconnect()");
		// Both devices were built on the connection's file descriptor, so they are released before
		// the connection closes. On a second call every field is already null, and only the log
		// line runs.
		if (audioDevice != null) {
			((AudioDevice) audioDevice).destroy();
		}
		audioDevice = null;

		if (videoDevice != null) {
			((VideoDevice) videoDevice).close();
		}
		videoDevice = null;

		usbDevice = null;

		if (connection != null) {
			((UsbDeviceConnection) connection).close();
		}
		connection = null;
	}

	// Holds the views of a controls layout in the same fields.
	public UsbSession(ConstraintLayout root, ImageButton firstButton, RecModeButton recModeButton, ShutterButton shutterButton,
			Chronometer chronometer, ImageButton secondButton, ImageButton thirdButton) {
		uvcContext = root;
		uacContext = firstButton;
		videoDevice = recModeButton;
		audioDevice = shutterButton;
		usbDevice = chronometer;
		usbManager = secondButton;
		connection = thirdButton;
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// throwable passes through unchanged. The return type lets callers write throw so the
		// compiler sees the method end.
		throw (T) thrown;
	}

}
