/*
 * Click listener shared by four screens, with the behaviour chosen by the constructor used. It
 * validates a typed aspect ratio and closes the dialog, runs VRMain.onFabClick once storage
 * permission allows, forwards a LUT button tap to the adapter's listener, or opens the newest
 * media item from the TV overlay. Each branch casts the single stored target back to its own type,
 * so the kind and the target must come from the same constructor.
 */
package app.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import app.camera.MediaStoreUtils;
import app.diagnostics.AnalyticsEvents;
import app.log.AppLog;
import app.permission.PermissionUtil;
import app.util.Holder;
import lut.LutAdapter;
import pl.seltavan.R;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.vr.VRActivity;
import pl.seltavan.vr.VRMain;

public final class MultiClickListener implements View.OnClickListener {
    /**
     * 0 is the dialog, 2 the LUT adapter, 3 the TV overlay and 4 VR. No constructor here sets 1,
     * which shares the VR branch with any other value.
     */
    public final int kind;
    public final Object target;
    @Override
    public final void onClick(View view) {
        int valid;
        switch(this.kind) {
            case 0:
                AspectRatioDialog aspectRatioDialog = (AspectRatioDialog) this.target;
                int requestCode = AspectRatioDialog.REQUEST_CODE_NONE;
                // Accepts ratios like 16:9 or multipliers like x1.33.
                Pattern pattern = Pattern.compile("\\d+:\\d+|x\\d\\.\\d+");
                TextView textView = aspectRatioDialog.editView;
                CharSequence text = textView.getText();
                // Matching covers the whole text: "16:9" and "x1.33" pass, but "16:9 " and "x12.5"
                // fail, because the multiplier allows exactly one digit before the point.
                if (!TextUtils.isEmpty(text) && pattern.matcher(text).matches()) {
                    valid = 1;
                } else {
                    valid = 0;
                }
                // A valid entry sets the selected index to -1 before G0 is called. An empty or
                // invalid one leaves the dialog open and shows an error on the input layout.
                if (valid != 0) {
                    aspectRatioDialog.selectedIndex = -1;
                    aspectRatioDialog.G0(false, false);
                    return;
                }
                TextInputLayout textInputLayout = aspectRatioDialog.inputLayout;
                textInputLayout.setError(aspectRatioDialog.P(R.string.incomplete_aspect_ratio_format));
                return;
            case 1:
            case 4:
            default:
                VRMain vrMain = (VRMain) this.target;
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 29 on, no write permission is checked. Below that,
                // WRITE_EXTERNAL_STORAGE must be granted; otherwise a status message is shown, but
                // only when the status view exists.
                if (sdkInt >= 29) {
                    VRMain.onFabClick(vrMain, view);
                    return;
                }
                VRActivity vrActivity = vrMain.activity;
                if (PermissionUtil.hasPermission(vrActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    VRMain.onFabClick(vrMain, view);
                    return;
                }
                TextView statusText = vrMain.statusText;
                if (statusText != null) {
                    statusText.setText(R.string.write_permission_required);
                    return;
                }
                return;
            case 2:
                LutAdapter lutAdapter = (LutAdapter) this.target;
                LutAdapter.Listener listener = lutAdapter.listener;
                if (listener != null) {
                    listener.onClick();
                }
                return;
            case 3:
                TVOverlayFragment tvOverlayFragment = (TVOverlayFragment) this.target;
                int defaultState = TVOverlayFragment.DEFAULT_STATE;
                // Below API 29 without READ_EXTERNAL_STORAGE, no lookup is made and the same short
                // not-found toast is shown as when no item exists; duration 0 is
                // Toast.LENGTH_SHORT.
                if (Build.VERSION.SDK_INT < 29 && !PermissionUtil.hasPermission(tvOverlayFragment.y(), "android.permission.READ_EXTERNAL_STORAGE")) {
                    Toast.makeText(tvOverlayFragment.s0(), R.string.latest_photo_not_found, 0).show();
                    return;
                }
                Uri latestMediaUri = MediaStoreUtils.latestMediaUri(tvOverlayFragment.s0());
                if (latestMediaUri != null) {
                    AppLog.instance.debug("got latest media uri: " + latestMediaUri);
                    Holder<Intent> openGalleryIntent = MediaStoreUtils.openGalleryIntent(tvOverlayFragment.s0(), latestMediaUri);
                    // When an intent to open the item is available, it is passed to
                    // AnalyticsEvents.logIntent. Otherwise a separate gallery-unavailable toast is
                    // shown.
                    if (openGalleryIntent.isPresent()) {
                        AnalyticsEvents analyticsEvents = AnalyticsEvents.instance;
                        AnalyticsEvents.logIntent(openGalleryIntent.get());
                        return;
                    }
                    Toast.makeText(tvOverlayFragment.s0(), R.string.gallery_not_available, 0).show();
                    return;
                }
                Toast.makeText(tvOverlayFragment.s0(), R.string.latest_photo_not_found, 0).show();
                return;
        }
    }

    public MultiClickListener(LutAdapter lutAdapter) {
        this.kind = 2;
        this.target = lutAdapter;
    }

    public MultiClickListener(TVOverlayFragment tvOverlayFragment) {
        this.kind = 3;
        this.target = tvOverlayFragment;
    }

    public MultiClickListener(VRMain vrMain) {
        this.kind = 4;
        this.target = vrMain;
    }

    public MultiClickListener(AspectRatioDialog aspectRatioDialog) {
        this.kind = 0;
        this.target = aspectRatioDialog;
    }
}
