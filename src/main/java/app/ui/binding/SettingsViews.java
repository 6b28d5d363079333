/*
 * Groups a settings screen's RelativeLayout root, LinearLayout panel, TextureView and Spinner,
 * each stored once in a final field by the constructor.
 */
package app.ui.binding;

import android.view.TextureView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

public final class SettingsViews {

	@NonNull
	public final RelativeLayout root;
	@NonNull
	public final LinearLayout panel;
	@NonNull
	public final TextureView textureView;
	@NonNull
	public final Spinner spinner;

	public SettingsViews(@NonNull RelativeLayout root, @NonNull LinearLayout panel, @NonNull TextureView textureView, @NonNull Spinner spinner) {
		this.root = root;
		this.panel = panel;
		this.textureView = textureView;
		this.spinner = spinner;
	}

}
