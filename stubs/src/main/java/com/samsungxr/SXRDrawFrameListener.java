/* Stand-in for the Samsung XR engine's per-frame callback (com.samsungxr, no renderer here). */
package com.samsungxr;

public interface SXRDrawFrameListener {
    void onDrawFrame(float frameTime);
}
