/*
 * Holds one settings panel's views inside a LinearLayout root: a switch, a title, a value text
 * flanked by two icons, a seek bar with min and max labels, and a footer text.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

public final class SettingsPanelViews {

	@NonNull
	public final LinearLayout root;
	@NonNull
	public final SwitchCompat toggle;
	@NonNull
	public final TextView titleText;
	@NonNull
	public final ImageView iconLeft;
	@NonNull
	public final TextView valueText;
	@NonNull
	public final ImageView iconRight;
	@NonNull
	public final TextView minText;
	@NonNull
	public final SeekBar seekBar;
	@NonNull
	public final TextView maxText;
	@NonNull
	public final TextView footerText;

	/**
	 * Each argument goes to the field of the same name; the fields are final, so pointing at other
	 * views needs a new instance.
	 */
	public SettingsPanelViews(@NonNull LinearLayout root, @NonNull SwitchCompat toggle, @NonNull TextView titleText, @NonNull ImageView iconLeft, @NonNull TextView valueText, @NonNull ImageView iconRight, @NonNull TextView minText, @NonNull SeekBar seekBar, @NonNull TextView maxText, @NonNull TextView footerText) {
		this.root = root;
		this.toggle = toggle;
		this.titleText = titleText;
		this.iconLeft = iconLeft;
		this.valueText = valueText;
		this.iconRight = iconRight;
		this.minText = minText;
		this.seekBar = seekBar;
		this.maxText = maxText;
		this.footerText = footerText;
	}

}
