/*
 * Hands the connected USB service API to an OverlayFragment for one of two actions chosen by kind:
 * kind 0 subscribes the overlay to service statistics, and any other kind registers the overlay
 * with the service.
 */
package app.binding;

import pl.seltavan.OverlayFragment;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

public final class OverlayApiHandler implements ServiceBinderFragment.ServiceCallback {
   public final int kind;
   public final OverlayFragment fragment;

   public OverlayApiHandler(OverlayFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void deliver(Object api) {
      switch(this.kind) {
      case 0: {
         OverlayFragment fragment = this.fragment;
         UsbServiceApi serviceApi = (UsbServiceApi) api;
         // Statistics are observed only when the stats overlay preference is enabled; otherwise
         // nothing is subscribed and statsDisposables is left unchanged.
         if (fragment.getPreferences().isStatsOverlayEnabled()) {
            u7.i_2 stats = serviceApi.getStats().observe();
            pa.t_2 onNext = new pa.t_2(fragment);
            y7.a_2.g_2 onError = y7.a_2.e;
            a8.j_2 observer = new a8.j_2<>(onNext, onError);
            // Each emitted statistics value is handled by a pa.t_2 built with the fragment, and
            // the observer is then kept in statsDisposables.
            stats.d(observer);
            v7.b_2 disposables = fragment.statsDisposables;
            disposables.a(observer);
         }
         return;
      }
      default: {
         OverlayFragment fragment = this.fragment;
         UsbServiceApi serviceApi = (UsbServiceApi) api;
         serviceApi.registerOverlay(fragment);
         return;
      }
      }
   }
}
