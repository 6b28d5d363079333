/*
 * Holds count buckets whose codes jump from 6 to 11 to 21 rather than running in steps of one;
 * getNumber returns a bucket's code, and a(int) maps an exact code back to its bucket.
 */
package com.google.vr.sdk.deps;

public enum e$a$c
implements ei {
    UNKNOWN_BUCKET(0),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX_TO_TEN(6),
    ELEVEN_TO_TWENTY(11),
    TWENTYONE_PLUS(21);
    
    public final int j;

    private e$a$c(int value) {
        this.j = value;
    }

    @Override
    public final int getNumber() {
        return this.j;
    }

    /**
     * Matches codes exactly, not by range: a(11) gives ELEVEN_TO_TWENTY but a(15) gives null,
     * because 15 is no constant's code; codes 21 and 11 are tested before the switch handles 0 to
     * 6.
     */
    public static e$a$c a(int n) {
        if (n != 21) {
            if (n != 11) {
                switch (n) {
                    default: {
                        return null;
                    }
                    case 6: {
                        return SIX_TO_TEN;
                    }
                    case 5: {
                        return FIVE;
                    }
                    case 4: {
                        return FOUR;
                    }
                    case 3: {
                        return THREE;
                    }
                    case 2: {
                        return TWO;
                    }
                    case 1: {
                        return ONE;
                    }
                    // Code 0 falls out of the switch to the return of UNKNOWN_BUCKET.
                    case 0: 
                }
                return UNKNOWN_BUCKET;
            }
            return ELEVEN_TO_TWENTY;
        }
        return TWENTYONE_PLUS;
    }
}
