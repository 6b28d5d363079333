/*
 * Handles clicks for three unrelated views by action code. Code 0 completes the pending in-app
 * update through the helper's appUpdateManager, 1 resets the overlay fragment's scene, and every
 * other code moves a ViewPager2 one page back.
 */
package app.binding;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import pl.seltavan.InAppUpdateHelper;
import pl.seltavan.OverlayFragment;

public final class ClickAction implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickAction(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                InAppUpdateHelper helper = (InAppUpdateHelper) this.target;
                helper.appUpdateManager.completeUpdate();
                break;
            case 1:
                OverlayFragment.Companion.resetScene((OverlayFragment) this.target);
                break;
            default:
                ViewPager2 tuningView = (ViewPager2) this.target;
                int state = OverlayFragment.DEFAULT_STATE;
                // On page 0 this asks for page -1, which ViewPager2 clamps to the first page.
                tuningView.setCurrentItem(tuningView.getCurrentItem() - 1);
                break;
        }
    }
}
