/*
 * Holds two constant arrays of attribute ids, one with two entries and one with seven.
 */
package app.ui.attrs;

public final class ViewAttrs {

    public static final int[] pairAttrs = new int[] { 2130969189, 2130969612 };
    public static final int[] fullAttrs = new int[] { 16842931, 2130969198, 2130969199, 2130969200, 2130969249, 2130969259, 2130969260 };

}
