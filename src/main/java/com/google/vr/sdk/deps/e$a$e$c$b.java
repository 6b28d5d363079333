/*
 * Pairs eight constants with integer codes 0 to 7 in declaration order; getNumber returns a
 * constant's code, and a(int) maps a code back to its constant.
 */
package com.google.vr.sdk.deps;

public enum e$a$e$c$b
implements ei {
    UNKNOWN(0),
    CANCELLED(1),
    COPY_LINK(2),
    SOCIAL_OTHER(3),
    SOCIAL_FACEBOOK(4),
    SOCIAL_TWITTER(5),
    SOCIAL_GPLUS(6),
    EMAIL(7);
    
    public final int i;

    private e$a$e$c$b(int value) {
        this.i = value;
    }

    @Override
    public final int getNumber() {
        return this.i;
    }

    /**
     * Returns null for any code outside 0 to 7, so a caller reading an unlisted number gets null
     * rather than UNKNOWN, which only code 0 yields.
     */
    public static e$a$e$c$b a(int n) {
        switch (n) {
            default: {
                return null;
            }
            case 7: {
                return EMAIL;
            }
            case 6: {
                return SOCIAL_GPLUS;
            }
            case 5: {
                return SOCIAL_TWITTER;
            }
            case 4: {
                return SOCIAL_FACEBOOK;
            }
            case 3: {
                return SOCIAL_OTHER;
            }
            case 2: {
                return COPY_LINK;
            }
            case 1: {
                return CANCELLED;
            }
            // Code 0 falls through past the switch to the final return.
            case 0: 
        }
        return UNKNOWN;
    }
}
