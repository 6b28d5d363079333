/*
 * Callbacks from the USB service about device events: attach, detach with a flag saying whether
 * the device was closed, per-device errors, and a video device becoming connected.
 */
package app.usb;

import android.hardware.usb.UsbDevice;

import pl.seltavan.jni.VideoDevice;

public interface UsbDeviceListener {
   void onAttachedUsbDevice(UsbServiceApi service, UsbDevice device);

   void onDetachedUsbDevice(UsbServiceApi service, UsbDevice device, boolean closed);

   void onUsbDeviceError(UsbServiceApi service, UsbDeviceError error);

   void onVideoDeviceConnected(UsbServiceApi service, VideoDevice videoDevice);
}
