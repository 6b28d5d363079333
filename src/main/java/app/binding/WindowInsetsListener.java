/*
 * Provides a shared, stateless insets listener that runs the view's own insets handling, then
 * returns the incoming insets unchanged and ignores the view's return value.
 */
package app.binding;

import android.view.View;
import android.view.WindowInsets;

import pl.seltavan.OverlayFragment;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public static final WindowInsetsListener INSTANCE = new WindowInsetsListener();

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int i = OverlayFragment.DEFAULT_STATE;
        view.onApplyWindowInsets(windowInsets);
        return windowInsets;
    }
}
