/*
 * Pairs each dashboard constant with an integer code from 0 to 3; getNumber returns it, and a(int)
 * reverses it, giving null for other codes such as 4.
 */
package com.google.vr.sdk.deps;

public enum e$a$ag$e$c
implements ei {
    UNKNOWN(0),
    DASHBOARD_STARTED(1),
    DASHBOARD_RENDERED(2),
    DASHBOARD_DISMISSED(3);
    
    public final int e;

    private e$a$ag$e$c(int value) {
        this.e = value;
    }

    @Override
    public final int getNumber() {
        return this.e;
    }

    public static e$a$ag$e$c a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 3: {
                return DASHBOARD_DISMISSED;
            }
            case 2: {
                return DASHBOARD_RENDERED;
            }
            case 1: {
                return DASHBOARD_STARTED;
            }
            // Code 0 falls through to the return after the switch, yielding UNKNOWN rather than
            // null.
            case 0: 
        }
        return UNKNOWN;
    }
}
