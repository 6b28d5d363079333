package app.prefdialog;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.appcompat.widget.r0_2;
import androidx.preference.Preference;

import ga.u_2;

import app.camera.settings.AspectRatioEntity;

import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.FrameDesc;

/**
 * One listener for two preference types. Mode 0 expects AspectRatioListPreference; any other value
 * expects FrameListPreference and FrameSizeAdapter. A mismatch throws ClassCastException on click.
 */
public final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    // 0: aspect ratio list, otherwise frame size list
    public final int mode;
    public final ChoiceAdapter adapter;
    public final Preference preference;
    public final r0_2 dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int i = this.mode;
        switch (i) {
            case 0:
                Adapter adapter = this.adapter;
                AspectRatioListPreference preference = (AspectRatioListPreference)this.preference;
                r0_2 dialog = this.dialog;
                u_2.k(adapter, "$adapter");
                u_2.k(preference, "this$0");
                u_2.k(dialog, "$this_apply");
                AspectRatioEntity aspectRatioEntity = (AspectRatioEntity) adapter.getItem(position);
                if (aspectRatioEntity == null) {
                    // No entry selected: open the preference's own dialog
                    androidx.preference.e_2.a_2 listener = preference.b.k;
                    if (listener != null) {
                        listener.onDisplayPreferenceDialog(preference);
                    }
                } else if (preference.a(aspectRatioEntity.aspectRatio)) {
                    preference.setSelectedRatio(aspectRatioEntity.aspectRatio);
                }
                // Dismissed on every path, including a null entry and a rejected choice.
                dialog.dismiss();
                return;
            default:
                FrameListPreference.FrameSizeAdapter frameSizeAdapter = (FrameListPreference.FrameSizeAdapter) this.adapter;
                FrameListPreference preference2 = (FrameListPreference)this.preference;
                r0_2 dialog2 = this.dialog;
                u_2.k(frameSizeAdapter, "$adapter");
                u_2.k(preference2, "this$0");
                u_2.k(dialog2, "$this_apply");
                FrameDesc frameDesc2 = (FrameDesc) frameSizeAdapter.getItem(position);
                if (frameDesc2 != null && preference2.a(frameDesc2)) {
                    // Stored value packs the format index above the frame index
                    preference2.N((frameDesc2.getFormatDesc().getFormatIndex() << 8) | frameDesc2.getFrameIndex());
                    preference2.y();
                }
                dialog2.dismiss();
                return;
        }
    }

    public ChoiceItemClickListener(ChoiceAdapter adapter, Preference preference, r0_2 dialog, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.preference = preference;
        this.dialog = dialog;
    }
}
