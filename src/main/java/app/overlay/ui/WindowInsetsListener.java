/*
 * Shared insets listener that lets the view apply the incoming insets through its own
 * onApplyWindowInsets, ignores that call's result, and returns the original insets unchanged.
 */
package app.overlay.ui;

import android.view.View;
import android.view.WindowInsets;

import pl.seltavan.OverlayFragment;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

	public static final WindowInsetsListener INSTANCE = new WindowInsetsListener();

	@Override
	public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
		int i = OverlayFragment.DEFAULT_INDEX;
		view.onApplyWindowInsets(windowInsets);
		return windowInsets;
	}
}
