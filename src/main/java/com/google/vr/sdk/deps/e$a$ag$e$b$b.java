/*
 * Holds eight constants, each with an integer code from 0 to 7 set by the constructor; getNumber
 * returns that code, and a(int) maps a code back to its constant, or to null when no constant has
 * that code.
 */
package com.google.vr.sdk.deps;

public enum e$a$ag$e$b$b
implements ei {
    UNKNOWN(0),
    RETURN_TO_PREV_VR_ACTIVITY(1),
    LAUNCH_VR_ACTIVITY(2),
    LAUNCH_VR_HOME(3),
    LAUNCH_2D_ACTIVITY(4),
    /**
     * Declared out of code order: this constant's ordinal is 5 but its code is 7, and
     * ACTIVITY_STOPPED has ordinal 6 but code 5, so ordinal() cannot replace getNumber.
     */
    LAUNCH_FEEDBACK(7),
    ACTIVITY_STOPPED(5),
    SYSUI_SERVICE_STOPPED(6);
    
    public final int i;

    private e$a$ag$e$b$b(int value) {
        this.i = value;
    }

    @Override
    public final int getNumber() {
        return this.i;
    }

    public static e$a$ag$e$b$b a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 7: {
                return LAUNCH_FEEDBACK;
            }
            case 6: {
                return SYSUI_SERVICE_STOPPED;
            }
            case 5: {
                return ACTIVITY_STOPPED;
            }
            case 4: {
                return LAUNCH_2D_ACTIVITY;
            }
            case 3: {
                return LAUNCH_VR_HOME;
            }
            case 2: {
                return LAUNCH_VR_ACTIVITY;
            }
            case 1: {
                return RETURN_TO_PREV_VR_ACTIVITY;
            }
            // Code 0 drops out of the switch to the UNKNOWN return below.
            case 0: 
        }
        return UNKNOWN;
    }
}
