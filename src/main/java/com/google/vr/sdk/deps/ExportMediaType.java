/*
 * Pairs each export media kind with a fixed integer code, which getNumber returns and forNumber
 * maps back to the constant.
 */
package com.google.vr.sdk.deps;

public enum ExportMediaType implements ei {
    EXPORT_MEDIA_TYPE_UNKNOWN(0),
    EXPORT_MEDIA_TYPE_2D_PHOTO(1),
    EXPORT_MEDIA_TYPE_WIGGLEGRAM(2);
    
    public final int value;

    private ExportMediaType(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    public static ExportMediaType forNumber(int value) {
        switch (value) {
            case 0:
                return EXPORT_MEDIA_TYPE_UNKNOWN;
            case 1:
                return EXPORT_MEDIA_TYPE_2D_PHOTO;
            case 2:
                return EXPORT_MEDIA_TYPE_WIGGLEGRAM;
            // Unlisted codes, for example 3, return null instead of throwing, so the result needs
            // a null check.
            default:
                return null;
        }
    }
}
