/*
 * Keeps typed references to the views of one option row: a toggle, label and value texts with an
 * icon on either side, a hint, and a slider bounded by min and max labels. The fields are set once
 * and never changed here.
 */
package camera;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class OptionsPanel {
    public final LinearLayout root;
    public final SwitchCompat toggle;
    public final TextView labelText;
    public final ImageView leftIcon;
    public final TextView valueText;
    public final ImageView rightIcon;
    public final TextView hintText;
    public final SeekBar slider;
    public final TextView minText;
    public final TextView maxText;

    /**
     * minText and maxText sit apart in this list, with the optSeekbar frame and linearLayout
     * between them, so match arguments by position.
     */
    public OptionsPanel(LinearLayout root, SwitchCompat toggle, TextView labelText, ImageView leftIcon, TextView valueText, ImageView rightIcon, TextView hintText, SeekBar slider, TextView minText, FrameLayout optSeekbar, LinearLayout linearLayout, TextView maxText) {
        this.root = root;
        this.toggle = toggle;
        this.labelText = labelText;
        this.leftIcon = leftIcon;
        this.valueText = valueText;
        this.rightIcon = rightIcon;
        this.hintText = hintText;
        this.slider = slider;
        this.minText = minText;
        this.maxText = maxText;
    }
}
