/*
 * Brings the shutter controls of an OverlayFragment in line with the USB service's recording state
 * once the service is delivered.
 */
package app.binding;

import android.view.View;

import pl.seltavan.OverlayFragment;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

public final class ShutterStateHandler implements ServiceBinderFragment.ServiceCallback {
   public final ShutterButton shutterButton;
   public final RecModeButton recModeButton;
   public final OverlayFragment overlay;

   public ShutterStateHandler(ShutterButton shutterButton, RecModeButton recModeButton, OverlayFragment overlay) {
      super();
      this.shutterButton = shutterButton;
      this.recModeButton = recModeButton;
      this.overlay = overlay;
   }

   @Override
   public final void deliver(Object obj) {
      ShutterButton shutterButton = this.shutterButton;
      View recModeButton = this.recModeButton;
      OverlayFragment overlay = this.overlay;
      UsbServiceApi api = (UsbServiceApi)obj;
      // The shutter foreground reflects whether the service is currently running.
      shutterButton.updateForeground(api.isRunning(), false);
      // XOR with true negates the flag, so the record-mode switch is enabled only while nothing is
      // running.
      recModeButton.setEnabled(api.isRunning() ^ true);
      // The recording timer is updated from the same service object.
      overlay.updateRecordingTimer(api);
   }
}
