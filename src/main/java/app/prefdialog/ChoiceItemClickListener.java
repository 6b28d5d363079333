/*
 * One item-click handler serves two popup lists, chosen by mode: mode 0 picks an aspect ratio and
 * any other mode picks a frame size. Each branch reads the tapped entry from the adapter and lets
 * the preference's change listener veto it. It then stores the choice and dismisses the popup. The
 * mode passed to the constructor must match the adapter and preference passed with it, because
 * each branch casts them to its own types.
 */
package app.prefdialog;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.preference.PreferenceManager;
import app.ui.settings.SingleChoiceAdapter;
import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;

import app.camera.settings.AspectRatioEntity;

import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.FrameDesc;

public final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    // 0: aspect ratio list, otherwise frame size list
    public final int mode;
    /**
     * Held as the shared base type; the frame-size branch casts it to FrameSizeAdapter, so a
     * mismatch with mode throws ClassCastException.
     */
    public final SingleChoiceAdapter adapter;
    public final Preference preference;
    public final ListPopupWindow dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int i = this.mode;
        switch (i) {
            case 0:
                Adapter adapter = this.adapter;
                AspectRatioListPreference preference = (AspectRatioListPreference)this.preference;
                ListPopupWindow dialog = this.dialog;
                Intrinsics.checkNotNullParameter(adapter, "$adapter");
                Intrinsics.checkNotNullParameter(preference, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$this_apply");
                AspectRatioEntity aspectRatioEntity = (AspectRatioEntity) adapter.getItem(position);
                if (aspectRatioEntity == null) {
                    // No entry selected: open the preference's own dialog
                    PreferenceManager.OnDisplayPreferenceDialogListener listener = preference.getPreferenceManager().getOnDisplayPreferenceDialogListener();
                    // When no dialog listener is registered with the preference manager, nothing
                    // is shown and the popup just closes.
                    if (listener != null) {
                        listener.onDisplayPreferenceDialog(preference);
                    }
                } else if (preference.callChangeListener(aspectRatioEntity.aspectRatio)) {
                    // Reached only when the change listener accepts the ratio; a veto keeps the
                    // previous selection.
                    preference.setSelectedRatio(aspectRatioEntity.aspectRatio);
                }
                // Dismissal runs on every path, including the null-entry path that hands off to
                // the dialog listener.
                dialog.dismiss();
                return;
            default:
                FrameListPreference.FrameSizeAdapter frameSizeAdapter = (FrameListPreference.FrameSizeAdapter) this.adapter;
                FrameListPreference preference2 = (FrameListPreference)this.preference;
                ListPopupWindow dialog2 = this.dialog;
                Intrinsics.checkNotNullParameter(frameSizeAdapter, "$adapter");
                Intrinsics.checkNotNullParameter(preference2, "this$0");
                Intrinsics.checkNotNullParameter(dialog2, "$this_apply");
                FrameDesc frameDesc2 = (FrameDesc) frameSizeAdapter.getItem(position);
                if (frameDesc2 != null && preference2.callChangeListener(frameDesc2)) {
                    // Stored value packs the format index above the frame index
                    preference2.persistInt((frameDesc2.getFormatDesc().getFormatIndex() << 8) | frameDesc2.getFrameIndex());
                    // With format index 2 and frame index 5 the stored int is (2 << 8) | 5 = 517.
                    // The frame index must stay within 0 to 255 or it spills into the format bits.
                    // notifyChanged then tells the preference's host that the value changed.
                    preference2.notifyChanged();
                }
                dialog2.dismiss();
                return;
        }
    }

    public ChoiceItemClickListener(SingleChoiceAdapter adapter, Preference preference, ListPopupWindow dialog, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.preference = preference;
        this.dialog = dialog;
    }
}
