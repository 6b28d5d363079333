/*
 * Holds three constant arrays of attribute ids, and shortAttrs is the first four entries of
 * fullAttrs.
 */
package app.overlay.ui;

public final class ThemeAttrs {

    public static final int[] fullAttrs = new int[] { 16842930, 16843256, 2130968966, 2130968967, 2130969786 };
    public static final int[] pairAttrs = new int[] { 2130968628, 2130968629 };
    public static final int[] shortAttrs = new int[] { 16842930, 16843256, 2130968966, 2130968967 };

}
