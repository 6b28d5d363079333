/*
 * Lists the possible outcomes of an export as fixed integer codes 0 to 5, which getNumber and
 * forNumber translate in both directions.
 */
package com.google.vr.sdk.deps;

public enum ExportOutcome implements ei {
    UNKNOWN_OUTCOME(0),
    SUCCESS(1),
    USER_CANCEL(2),
    FAILURE(3),
    FAILURE_TO_EXPORT(4),
    FAILURE_TO_DOWNLOAD(5);
    
    public final int value;

    private ExportOutcome(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    /**
     * Each case repeats a code from the constant list, so adding or renumbering a constant means
     * updating this switch too. Other codes, such as 6, give null.
     */
    public static ExportOutcome forNumber(int value) {
        switch (value) {
            case 0:
                return UNKNOWN_OUTCOME;
            case 1:
                return SUCCESS;
            case 2:
                return USER_CANCEL;
            case 3:
                return FAILURE;
            case 4:
                return FAILURE_TO_EXPORT;
            case 5:
                return FAILURE_TO_DOWNLOAD;
            default:
                return null;
        }
    }
}
