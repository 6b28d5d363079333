/*
 * Looks up readable vendor and product names for a USB device in the bundled usb.db JSON asset.
 * Names are keyed first by vendor id and then by product id inside the vendor object. Run as a
 * Callable, it parses the whole asset on each call and returns a UsbDataCache.UsbData whose
 * missing names are null.
 */
package app.usb;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import kotlin.io.CloseableKt;
import timber.log.Timber;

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
      JsonObject cache;
      try {
         InputStreamReader reader = new InputStreamReader(context.getAssets().open("usb.db"));
         try {
            cache = JsonParser.parseReader(reader).getAsJsonObject();
         } catch (Throwable e) {
            // close the reader, keeping the parse failure as the primary error
            CloseableKt.closeFinally(reader, e);
            throw e;
         }

         // On success the reader is closed with no pending error.
         CloseableKt.closeFinally(reader, null);
      } catch (IOException e) {
         // An asset that cannot be opened or read is logged and treated like an empty database, so
         // both names come back null.
         Timber.e(e);
         cache = null;
      }

      String vendorName;
      String productName = null;
      // A product name is looked up only under a known vendor; an unknown vendor leaves both names
      // null.
      if (cache != null && cache.has(vendorId)) {
         JsonObject vendor = cache.getAsJsonObject(vendorId);
         // A vendor object holds its own "name" plus one child object per product id, each with
         // its own "name".
         vendorName = vendor.get("name").getAsString();
         if (vendor.has(productId)) {
            productName = vendor.getAsJsonObject(productId).get("name").getAsString();
         }
      } else {
         vendorName = null;
      }

      return new UsbDataCache.UsbData(vendorName, productName);
   }
}
