/* Stand-in for the Samsung XR engine's picker (com.samsungxr, no renderer here, so nothing is picked). */
package com.samsungxr;

public class SXRPicker {
    public static class SXRPickedObject {
        public final SXRNode hitNode;

        public SXRPickedObject(SXRNode hitNode) {
            this.hitNode = hitNode;
        }
    }
}
