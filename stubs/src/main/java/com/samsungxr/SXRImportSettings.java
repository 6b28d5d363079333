/* Stand-in for the Samsung XR engine's model import settings (com.samsungxr, no renderer here). */
package com.samsungxr;

import java.util.EnumSet;

public enum SXRImportSettings {
    TRIANGULATE;

    public static EnumSet<SXRImportSettings> getRecommendedSettings() {
        return EnumSet.of(TRIANGULATE);
    }
}
