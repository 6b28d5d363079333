/*
 * Click handler for the overlay fragment: action 1 tries to open the newest media item, and every
 * other action value is passed to OverlayFragment.onOverlayButtonClick with the clicked view.
 */
package app.overlay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.camera.MediaStoreUtils;
import app.diagnostics.AnalyticsEvents;
import pl.seltavan.OverlayFragment;
import pl.seltavan.R;

public final class OverlayClickListener implements View.OnClickListener {
	public final int action;
	public final OverlayFragment fragment;

	public OverlayClickListener(OverlayFragment overlayFragment, int i) {
		action = i;
		fragment = overlayFragment;
	}

	@Override
	public final void onClick(View view) {
		int i = action;
		Fragment fragment = this.fragment;
		switch (i) {
			case 1:
				int defaultIndex = OverlayFragment.DEFAULT_INDEX;
				v3.f_2.f(fragment, "this$0");
				// Below API 29, r1.c_2.a must return true for the read-storage permission name;
				// otherwise the media store is not queried and a short toast says no photo was
				// found.
				if (Build.VERSION.SDK_INT < 29 && !r1.c_2.a(fragment.y(), "android.permission.READ_EXTERNAL_STORAGE")) {
					Toast.makeText(fragment.s0(), R.string.latest_photo_not_found, 0).show();
					return;
				}
				Uri latestMediaUri = MediaStoreUtils.latestMediaUri(fragment.s0());
				if (latestMediaUri != null) {
					la.a_2.c.h(v3.f_2.k("got latest media uri: ", latestMediaUri), new Object[0]);
					n1.a_2<Intent> openGalleryIntent = MediaStoreUtils.openGalleryIntent(fragment.s0(), latestMediaUri);
					// When c() is true the intent from a() goes to AnalyticsEvents.logOpenGallery;
					// otherwise a short toast says no gallery is available.
					if (openGalleryIntent.c()) {
						AnalyticsEvents instance = AnalyticsEvents.instance;
						AnalyticsEvents.logOpenGallery(openGalleryIntent.a());
						return;
					} else {
						Toast.makeText(fragment.s0(), R.string.gallery_not_available, 0).show();
						return;
					}
				} else {
					Toast.makeText(fragment.s0(), R.string.latest_photo_not_found, 0).show();
					return;
				}
			default:
				OverlayFragment.onOverlayButtonClick(this.fragment, view);
				return;
		}
	}
}
