/*
 * Pairs each idle reason with a fixed integer code set by the constructor; getNumber returns that
 * code, and the static a(int) maps a code back to its constant or to null.
 */
package com.google.vr.sdk.deps;

public enum e$a$aa$c$b
implements ei {
    UNKNOWN_IDLE_REASON(0),
    TRACKING(1),
    MOTION(2),
    CONTROLLER(3);
    
    public final int e;

    private e$a$aa$c$b(int value) {
        this.e = value;
    }

    @Override
    public final int getNumber() {
        return this.e;
    }

    public static e$a$aa$c$b a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 3: {
                return CONTROLLER;
            }
            case 2: {
                return MOTION;
            }
            case 1: {
                return TRACKING;
            }
            // Code 0 falls out of the switch to the final return, while any unlisted code such as
            // 4 or -1 has already returned null.
            case 0: 
        }
        return UNKNOWN_IDLE_REASON;
    }
}
