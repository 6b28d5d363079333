/*
 * Pairs each result constant with an integer code from 0 to 4; getNumber returns it, and a(int)
 * maps it back, so a(3) gives FAILURE_PROCESSING and a(5) gives null.
 */
package com.google.vr.sdk.deps;

public enum e$a$e$b$b
implements ei {
    UNKNOWN(0),
    SUCCESS(1),
    FAILURE_CAPTURE(2),
    FAILURE_PROCESSING(3),
    USER_CANCELLED(4);
    
    public final int f;

    private e$a$e$b$b(int value) {
        this.f = value;
    }

    @Override
    public final int getNumber() {
        return this.f;
    }

    public static e$a$e$b$b a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 4: {
                return USER_CANCELLED;
            }
            case 3: {
                return FAILURE_PROCESSING;
            }
            case 2: {
                return FAILURE_CAPTURE;
            }
            case 1: {
                return SUCCESS;
            }
            // Code 0 leaves the switch and reaches the return of UNKNOWN, the only path that does.
            case 0: 
        }
        return UNKNOWN;
    }
}
