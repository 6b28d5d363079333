/* Stand-in for the Samsung XR engine's resource handle (com.samsungxr, no renderer here): an asset of the app. */
package com.samsungxr;

import java.io.IOException;
import java.io.InputStream;

public class SXRAndroidResource {
    final String path;
    final InputStream stream;

    public SXRAndroidResource(SXRContext context, String assetPath) throws IOException {
        path = assetPath;
        stream = context.getContext().getAssets().open(assetPath);
    }
}
