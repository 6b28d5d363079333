/* Stand-in for the Samsung XR engine's picker (com.samsungxr, no renderer here, so nothing is picked). */
package com.samsungxr;

public class SXRPicker {
    /** What a pick hit. */
    public static class SXRPickedObject { }
}
