/*
 * Pairs each screen state with a fixed integer code; getNumber reads the code and a(int) maps it
 * back, so a(2) gives OFF and a(3) gives null.
 */
package com.google.vr.sdk.deps;

public enum e$a$aa$c$c
implements ei {
    UNKNOWN_SCREEN_STATE(0),
    ON(1),
    OFF(2);
    
    public final int d;

    private e$a$aa$c$c(int value) {
        this.d = value;
    }

    @Override
    public final int getNumber() {
        return this.d;
    }

    public static e$a$aa$c$c a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 2: {
                return OFF;
            }
            case 1: {
                return ON;
            }
            // Code 0 leaves the switch and reaches the final return.
            case 0: 
        }
        return UNKNOWN_SCREEN_STATE;
    }
}
