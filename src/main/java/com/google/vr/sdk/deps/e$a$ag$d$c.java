/*
 * Pairs each sensor constant with an integer code and maps codes back through a(int), which
 * returns null for any code outside 0 to 2.
 */
package com.google.vr.sdk.deps;

public enum e$a$ag$d$c
implements ei {
    SENSOR_UNKNOWN(0),
    /**
     * Declaration order differs from code order: this constant's ordinal() is 1 while getNumber
     * gives 2, so ordinal() cannot stand in for the code.
     */
    SENSOR_ACCEL(2),
    SENSOR_GYRO(1);
    
    public final int d;

    private e$a$ag$d$c(int value) {
        this.d = value;
    }

    @Override
    public final int getNumber() {
        return this.d;
    }

    public static e$a$ag$d$c a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 2: {
                return SENSOR_ACCEL;
            }
            case 1: {
                return SENSOR_GYRO;
            }
            case 0: 
        }
        return SENSOR_UNKNOWN;
    }
}
