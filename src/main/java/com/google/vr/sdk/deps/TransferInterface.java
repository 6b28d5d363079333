/*
 * Lists the transfer interfaces as fixed integer codes from 0 to 5. getNumber gives a constant's
 * code and forNumber turns a code back into its constant.
 */
package com.google.vr.sdk.deps;

public enum TransferInterface implements ei {
    UNKNOWN_INTERFACE(0),
    WIFI_DIRECT(1),
    CAMERA_WIFI(2),
    SHARED_WIFI(3),
    USB(4),
    BLE(5);
    
    public final int value;

    private TransferInterface(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    public static TransferInterface forNumber(int value) {
        switch (value) {
            case 0:
                return UNKNOWN_INTERFACE;
            case 1:
                return WIFI_DIRECT;
            case 2:
                return CAMERA_WIFI;
            case 3:
                return SHARED_WIFI;
            case 4:
                return USB;
            case 5:
                return BLE;
            // Any code outside 0 to 5, for example 6, returns null, so callers that decode stored
            // or received codes must handle null.
            default:
                return null;
        }
    }
}
