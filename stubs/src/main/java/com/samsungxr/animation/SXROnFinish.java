/* Stand-in for the Samsung XR engine's animation finish callback (com.samsungxr, no renderer here). */
package com.samsungxr.animation;

public interface SXROnFinish {
    void finished(SXRAnimation animation);
}
