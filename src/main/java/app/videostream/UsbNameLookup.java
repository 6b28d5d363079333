/*
 * Resolves readable vendor and product names for a USB device by parsing the usb.db asset on every
 * call and looking the IDs up in it. The result is a UsbNameResolver.Names pair in which either
 * name may be null.
 */
package app.videostream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Looks up the vendor and product names of a USB device in the bundled "usb.db" asset.
 */
public final class UsbNameLookup implements Callable {
    public final Context context;
    public final String vendorId;
    public final String productId;

    @Override
    public final Object call() {
        j6.d_2 database;
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("usb.db"))) {
            database = y2.b_2.u(reader).c();
        } catch (IOException e) {
            // An unreadable asset is passed to la.a_2.d and treated as no database, so both names
            // come back null.
            la.a_2.d(e);
            database = null;
        }

        String vendorName = null;
        String productName = null;
        // Nested lookup: the top level is keyed by vendorId, and that entry holds a "name" key
        // plus one entry per productId with its own "name". A vendor found without the product
        // yields a vendor name and a null product name.
        if (database != null && database.a.d(vendorId) != null) {
            k6.b_2.e_2 vendorNode = database.a.d(vendorId);
            j6.d_2 vendor = (j6.d_2) (vendorNode != null ? vendorNode.g : null);
            k6.b_2.e_2 vendorNameNode = vendor.a.d("name");
            vendorName = ((j6.b_2) (vendorNameNode != null ? vendorNameNode.g : null)).l();
            if (vendor.a.d(productId) != null) {
                k6.b_2.e_2 productNode = vendor.a.d(productId);
                k6.b_2.e_2 productNameNode = ((j6.d_2) (productNode != null ? productNode.g : null)).a.d("name");
                productName = ((j6.b_2) (productNameNode != null ? productNameNode.g : null)).l();
            }
        }
        return new UsbNameResolver.Names(vendorName, productName);
    }

    public UsbNameLookup(Context context, String vendorId, String productId) {
        this.context = context;
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
