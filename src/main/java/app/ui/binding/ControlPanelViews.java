/*
 * Keeps references to a control panel's checkbox, label, value and hint texts, two icons and seek
 * bar, all assigned once in the constructor.
 */
package app.ui.binding;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class ControlPanelViews {

	@NonNull
	public final CheckBox checkBox;
	@NonNull
	public final TextView label;
	@NonNull
	public final ImageView icon;
	@NonNull
	public final TextView valueText;
	@NonNull
	public final ImageView secondaryIcon;
	@NonNull
	public final TextView hintText;
	@NonNull
	public final SeekBar seekBar;

	/**
	 * Arguments go to the fields of the same name; the fields are final, so a panel's views cannot
	 * be swapped later.
	 */
	public ControlPanelViews(@NonNull ScrollView root, @NonNull CheckBox checkBox, @NonNull TextView label, @NonNull ImageView icon, @NonNull TextView valueText, @NonNull ImageView secondaryIcon, @NonNull TextView hintText, @NonNull SeekBar seekBar) {
		this.checkBox = checkBox;
		this.label = label;
		this.icon = icon;
		this.valueText = valueText;
		this.secondaryIcon = secondaryIcon;
		this.hintText = hintText;
		this.seekBar = seekBar;
	}

}
