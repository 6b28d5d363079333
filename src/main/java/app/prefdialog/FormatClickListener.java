/*
 * Applies a tapped video format to the format preference. The format is offered to the change
 * listener, a frame size within it is picked, and format and frame are persisted together as one
 * packed int before the popup closes. The frame is the one matching the current selection's width
 * and height when the new format offers it; otherwise it is the format's default frame.
 */
package app.prefdialog;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import kotlin.jvm.internal.Intrinsics;

import pl.seltavan.config.prefs.FormatListPreference;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameDesc;

import app.camera.settings.FormatFrameSelection;

public final class FormatClickListener implements AdapterView.OnItemClickListener {
    public final FormatListPreference preference;
    public final ListPopupWindow dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FormatListPreference formatListPreference = this.preference;
        ListPopupWindow popup = this.dialog;
        Intrinsics.checkNotNullParameter(formatListPreference, "this$0");
        Intrinsics.checkNotNullParameter(popup, "$this_apply");
        FormatDesc formatDesc = (FormatDesc) formatListPreference.formatAdapter.getItem(position);
        if (formatDesc != null && formatListPreference.callChangeListener(formatDesc)) {
            FormatFrameSelection selectedFormat = formatListPreference.getSelectedFormat();
            // Every path below assigns this before it is packed into the stored value.
            FrameDesc frameDesc = null;
            if (selectedFormat != null) {
                // Keep the current frame size if the new format offers it
                int width = selectedFormat.frame.getWidth();
                int height = selectedFormat.frame.getHeight();
                FrameDesc[] frameDescs = formatDesc.getFrameDescs();
                int length = frameDescs.length;
                int i = 0;
                // A linear scan that stops at the first frame with equal dimensions. For example,
                // a current 1280x720 selection keeps 1280x720 if the new format lists it, even at
                // a different frame index.
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    FrameDesc frame2 = frameDescs[i];
                    if (frame2.getWidth() == width && frame2.getHeight() == height) {
                        frameDesc = frame2;
                        break;
                    }
                    i++;
                }
                if (frameDesc == null) {
                    frameDesc = formatDesc.getDefaultFrame();
                }
            } else {
                frameDesc = formatDesc.getDefaultFrame();
            }
            // Uses the same packing as the frame list: the format index sits in bits 8 and up and
            // the frame index in the low 8 bits. Format 1 with frame 3 stores (1 << 8) | 3 = 259.
            formatListPreference.persistInt((formatDesc.getFormatIndex() << 8) | frameDesc.getFrameIndex());
            formatListPreference.notifyChanged();
        }
        // The popup is dismissed whether or not the change was accepted.
        popup.dismiss();
        return;
    }

    public FormatClickListener(FormatListPreference preference, ListPopupWindow alertDialog) {
        this.preference = preference;
        this.dialog = alertDialog;
    }

}
