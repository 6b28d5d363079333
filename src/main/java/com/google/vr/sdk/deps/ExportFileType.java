/*
 * Pairs each export file kind with a fixed integer code, which getNumber returns and forNumber
 * maps back to the constant.
 */
package com.google.vr.sdk.deps;

public enum ExportFileType implements ei {
    UNKNOWN_TYPE(0),
    VIDEO(1),
    PHOTO(2);
    
    public final int value;

    private ExportFileType(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    public static ExportFileType forNumber(int value) {
        switch (value) {
            case 0:
                return UNKNOWN_TYPE;
            case 1:
                return VIDEO;
            case 2:
                return PHOTO;
            // Any other code, such as 3 or -1, yields null, so callers must check the result.
            default:
                return null;
        }
    }
}
