/*
 * Pairs nine permission constants with codes 0 to 8, declared in code order so ordinal and code
 * match; getNumber returns the stored code, and a(int) maps a code back to its constant.
 */
package com.google.vr.sdk.deps;

public enum e$a$ag$h
implements ei {
    UNKNOWN_PERMISSION(0),
    ACCESS_COARSE_LOCATION(1),
    CAMERA(2),
    READ_EXTERNAL_STORAGE(3),
    WRITE_EXTERNAL_STORAGE(4),
    SYSTEM_ALERT_WINDOW(5),
    BIND_NOTIFICATION_LISTENER_SERVICE(6),
    BIND_CONDITION_PROVIDER_SERVICE(7),
    ACCESS_NOTIFICATION_POLICY(8);
    
    public final int j;

    private e$a$ag$h(int value) {
        this.j = value;
    }

    @Override
    public final int getNumber() {
        return this.j;
    }

    /**
     * Looks up the constant for a code by switch; a null result marks a code that no constant
     * holds, such as 9 or a negative number, so callers must check for null before use.
     */
    public static e$a$ag$h a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 8: {
                return ACCESS_NOTIFICATION_POLICY;
            }
            case 7: {
                return BIND_CONDITION_PROVIDER_SERVICE;
            }
            case 6: {
                return BIND_NOTIFICATION_LISTENER_SERVICE;
            }
            case 5: {
                return SYSTEM_ALERT_WINDOW;
            }
            case 4: {
                return WRITE_EXTERNAL_STORAGE;
            }
            case 3: {
                return READ_EXTERNAL_STORAGE;
            }
            case 2: {
                return CAMERA;
            }
            case 1: {
                return ACCESS_COARSE_LOCATION;
            }
            // Code 0 is the one case that falls out of the switch, reaching the return of
            // UNKNOWN_PERMISSION.
            case 0: 
        }
        return UNKNOWN_PERMISSION;
    }
}
