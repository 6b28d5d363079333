/*
 * Pairs each lock screen event with an integer code; getNumber returns the code, and a(int) maps
 * 0, 1 or 2 back to a constant and anything else to null.
 */
package com.google.vr.sdk.deps;

public enum e$a$ag$g$b
implements ei {
    LOCK_SCREEN_EVENT_UNKNOWN(0),
    LOCK_SCREEN_EVENT_SHOWN(1),
    LOCK_SCREEN_EVENT_UNLOCKED(2);
    
    public final int d;

    private e$a$ag$g$b(int value) {
        this.d = value;
    }

    @Override
    public final int getNumber() {
        return this.d;
    }

    public static e$a$ag$g$b a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 2: {
                return LOCK_SCREEN_EVENT_UNLOCKED;
            }
            case 1: {
                return LOCK_SCREEN_EVENT_SHOWN;
            }
            // Code 0 exits the switch and reaches the final return.
            case 0: 
        }
        return LOCK_SCREEN_EVENT_UNKNOWN;
    }
}
