/*
 * Pairs a USB device with the error raised for it, as passed to
 * UsbDeviceListener.onUsbDeviceError.
 */
package app.usb;

import android.hardware.usb.UsbDevice;

public final class UsbDeviceError {
   public final UsbDevice device;
   public final Throwable error;

   public UsbDeviceError(UsbDevice device, Throwable error) {
      this.device = device;
      this.error = error;
   }
}
