/*
 * Click handler that steps a ViewPager2 by one page: direction 0 moves back and any other value
 * moves forward, so from page 3 direction 0 selects page 2 and direction 1 selects page 4.
 */
package app.overlay.ui;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import pl.seltavan.OverlayFragment;

public final class PageStepClickListener implements View.OnClickListener {
	public final int direction;
	public final ViewPager2 pager;

	public PageStepClickListener(ViewPager2 viewPager2, int i) {
		direction = i;
		pager = viewPager2;
	}

	@Override
	public final void onClick(View view) {
		switch (direction) {
			case 0:
				ViewPager2 viewPager2 = pager;
				int i = OverlayFragment.DEFAULT_INDEX;
				v3.f_2.f(viewPager2, "$tuningView");
				viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1);
				return;
			default:
				ViewPager2 viewPager = pager;
				int i2 = OverlayFragment.DEFAULT_INDEX;
				v3.f_2.f(viewPager, "$tuningView");
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				return;
		}
	}
}
