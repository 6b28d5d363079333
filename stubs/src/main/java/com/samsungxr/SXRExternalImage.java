/* Stand-in for the Samsung XR engine's external (OES) image (com.samsungxr, no renderer here). */
package com.samsungxr;

public class SXRExternalImage {
    final SXRContext context;

    public SXRExternalImage(SXRContext context) {
        this.context = context;
    }
}
