/*
 * Handles a tap in a preference popup list of either aspect ratios or camera frames, chosen by the
 * constructor used. Each branch reads the tapped item from its adapter and stores it only when a
 * call to the preference's a method with that value returns true. It then dismisses the popup,
 * whatever happened.
 */
package app.ui.settings;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.p0_2;

import app.camera.settings.AspectRatioEntity;

import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.FrameDesc;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * 0 for aspect ratios and 1 for frames; any value other than 0 takes the frame branch.
     */
    public final int kind;
    public final Object adapter;
    public final p0_2 popup;
    public final Object preference;

    public ItemClickListener(FrameListPreference.FrameAdapter frameAdapter, FrameListPreference frameListPreference, p0_2 popup) {
        this.kind = 1;
        this.adapter = frameAdapter;
        this.preference = frameListPreference;
        this.popup = popup;
    }

    public ItemClickListener(SingleChoiceAdapter singleChoiceAdapter, AspectRatioListPreference aspectRatioListPreference, p0_2 popup) {
        this.kind = 0;
        this.adapter = singleChoiceAdapter;
        this.preference = aspectRatioListPreference;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                SingleChoiceAdapter singleChoiceAdapter = (SingleChoiceAdapter) this.adapter;
                AspectRatioListPreference aspectRatioListPreference = (AspectRatioListPreference) this.preference;
                p0_2 aspectPopup = this.popup;
                AspectRatioEntity aspectRatioEntity = (AspectRatioEntity) singleChoiceAdapter.getItem(i);
                // A null item is never stored; instead the preference is passed to the preference
                // manager's listener, if one is set.
                if (aspectRatioEntity == null) {
                    androidx.preference.e_2 preferenceManager = aspectRatioListPreference.b;
                    androidx.preference.e_2.a_2 managerListener = preferenceManager.k;
                    if (managerListener != null) {
                        managerListener.j(aspectRatioListPreference);
                    }
                } else if (aspectRatioListPreference.a(aspectRatioEntity.aspectRatio)) {
                    aspectRatioListPreference.setSelectedRatio(aspectRatioEntity.aspectRatio);
                }
                // The popup closes in every case, including a null item or one the check refused.
                aspectPopup.dismiss();
                return;
            default:
                FrameListPreference.FrameAdapter frameAdapter = (FrameListPreference.FrameAdapter) this.adapter;
                FrameListPreference frameListPreference = (FrameListPreference) this.preference;
                p0_2 framePopup = this.popup;
                FrameDesc frameDesc = (FrameDesc) frameAdapter.getItem(i);
                if (frameDesc != null && frameListPreference.a(frameDesc)) {
                    // Format index in the upper bits, frame index in the low 8 bits.
                    int formatBits = frameDesc.getFormatDesc().getFormatIndex() << 8;
                    // Example: format index 2 and frame index 5 give (2 << 8) | 5 = 517, which is
                    // passed to O before y is called.
                    frameListPreference.O(frameDesc.getFrameIndex() | formatBits);
                    frameListPreference.y();
                }
                framePopup.dismiss();
                return;
        }
    }
}
