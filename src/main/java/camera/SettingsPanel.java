/*
 * Bundles the views of one settings section as final references fixed at construction: a check
 * box, title, value and caption texts, two icons and a seek bar inside a scroll view.
 */
package camera;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SettingsPanel {
    public final ScrollView scrollView;
    public final CheckBox checkBox;
    public final TextView titleText;
    public final ImageView iconView;
    public final TextView valueText;
    public final ImageView arrowIcon;
    public final TextView captionText;
    public final SeekBar seekBar;

    /**
     * Each parameter is assigned to the field of the same name, so argument order must follow this
     * list exactly.
     */
    public SettingsPanel(ScrollView scrollView, CheckBox checkBox, TextView titleText, ImageView iconView, TextView valueText, ImageView arrowIcon, TextView captionText, SeekBar seekBar, TextView minLabel) {
        this.scrollView = scrollView;
        this.checkBox = checkBox;
        this.titleText = titleText;
        this.iconView = iconView;
        this.valueText = valueText;
        this.arrowIcon = arrowIcon;
        this.captionText = captionText;
        this.seekBar = seekBar;
    }
}
