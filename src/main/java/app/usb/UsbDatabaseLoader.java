package app.usb;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import stream.Bits;

/**
 * Looks up vendor and product names in the usb.db asset.
 */
public final class UsbDatabaseLoader implements Callable {
   public final Context context;
   public final String vendorId;
   public final String productId;

   public UsbDatabaseLoader(Context context, String vendorId, String productId) {
      this.context = context;
      this.vendorId = vendorId;
      this.productId = productId;
   }

   @Override
   public final Object call() {
      Context context = this.context;
      String vendorId = this.vendorId;
      String productId = this.productId;
      u6.n_2 cache;
      try {
         InputStreamReader reader = new InputStreamReader(context.getAssets().open("usb.db"));
         try {
            cache = Bits.parse(reader).toJsonObject();
         } catch (Throwable e) {
            // close the reader, keeping the parse failure as the primary error
            d4.e_2.e(reader, e);
            // Only IOException is caught below; any other parse failure escapes call().
            throw e;
         }

         d4.e_2.e(reader, null);
      } catch (IOException e) {
         hb.a_2.a.n(e);
         cache = null;
      }

      String vendorName;
      String productName = null;
      // An unknown vendor leaves both names null; a known vendor with an unknown product gives
      // only the vendor name.
      if (cache != null && cache.a.containsKey(vendorId)) {
         u6.n_2 vendor = (u6.n_2) cache.a.get(vendorId);
         vendorName = vendor.a.get("name").m();
         if (vendor.a.containsKey(productId)) {
            productName = ((u6.n_2) vendor.a.get(productId)).a.get("name").m();
         }
      } else {
         vendorName = null;
      }

      return new UsbDataCache.UsbData(vendorName, productName);
   }
}
