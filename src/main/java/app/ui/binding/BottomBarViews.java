/*
 * Holds a bottom bar's root ConstraintLayout together with its LinearLayout of controls, both
 * fixed at construction.
 */
package app.ui.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class BottomBarViews {

	@NonNull
	public final ConstraintLayout root;
	@NonNull
	public final LinearLayout controls;

	public BottomBarViews(@NonNull ConstraintLayout root, @NonNull LinearLayout controls) {
		this.root = root;
		this.controls = controls;
	}

}
