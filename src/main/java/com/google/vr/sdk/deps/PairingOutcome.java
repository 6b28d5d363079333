/*
 * Lists pairing outcomes as integer codes 0 to 3, which getNumber returns and forNumber maps back
 * to the constant.
 */
package com.google.vr.sdk.deps;

public enum PairingOutcome implements ei {
    UNKNOWN_PAIRING_OUTCOME(0),
    SUCCESS(1),
    USER_CANCEL(2),
    FAILURE(3);
    
    public final int value;

    private PairingOutcome(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    public static PairingOutcome forNumber(int value) {
        switch (value) {
            case 0:
                return UNKNOWN_PAIRING_OUTCOME;
            case 1:
                return SUCCESS;
            case 2:
                return USER_CANCEL;
            case 3:
                return FAILURE;
            // Codes above 3 and negative codes have no constant, so they return null.
            default:
                return null;
        }
    }
}
