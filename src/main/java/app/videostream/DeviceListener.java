/*
 * Listener contract for USB lifecycle events (device attached, permission result, VideoDevice
 * ready, channel opened), each passed with the reporting ServiceApi.
 */
package app.videostream;

import android.hardware.usb.UsbDevice;

import androidx.appcompat.widget.z_2;

import pl.seltavan.jni.VideoDevice;

public interface DeviceListener {

    void onUsbDeviceAttached(ServiceApi api, UsbDevice usbDevice);

    void onUsbPermissionResult(ServiceApi api, UsbDevice usbDevice, boolean permissionGranted);

    void onVideoDeviceReady(ServiceApi api, VideoDevice videoDevice);

    void onChannelOpened(ServiceApi api, z_2 channelDescriptor);

}
