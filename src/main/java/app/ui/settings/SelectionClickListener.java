/*
 * Handles a tap in one of three preference popups: a generic single-choice list, the frame-rate
 * list or the video-format list, chosen by the constructor. Each branch takes the tapped item from
 * the preference's adapter. It applies the item only if it is not null and a call to the
 * preference's a method with it returns true. The popup is always dismissed afterwards. The format
 * branch also picks a frame for the new format, keeping the current resolution when the format
 * offers it.
 */
package app.ui.settings;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.p0_2;

import app.camera.settings.VideoMode;

import pl.seltavan.config.prefs.BaseChoicePreference;
import pl.seltavan.config.prefs.FPSPreference;
import pl.seltavan.config.prefs.FormatListPreference;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameDesc;

public final class SelectionClickListener implements AdapterView.OnItemClickListener {
    /**
     * 0 is the generic list, 1 frame rate and 2 format; any value other than 0 and 1 takes the
     * format branch.
     */
    public final int kind;
    public final Object preference;
    public final p0_2 popup;

    public SelectionClickListener(BaseChoicePreference baseChoicePreference, p0_2 popup) {
        this.kind = 0;
        this.preference = baseChoicePreference;
        this.popup = popup;
    }

    public SelectionClickListener(FPSPreference fpsPreference, p0_2 popup) {
        this.kind = 1;
        this.preference = fpsPreference;
        this.popup = popup;
    }

    public SelectionClickListener(FormatListPreference formatListPreference, p0_2 popup) {
        this.kind = 2;
        this.preference = formatListPreference;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        FrameDesc frameDesc;
        switch (this.kind) {
            case 0:
                BaseChoicePreference baseChoicePreference = (BaseChoicePreference) this.preference;
                p0_2 choicePopup = this.popup;
                Object item = baseChoicePreference.getAdapter().getItem(i);
                if (item != null && baseChoicePreference.a(item)) {
                    baseChoicePreference.setSelectedValue(item);
                }
                choicePopup.dismiss();
                return;
            case 1:
                FPSPreference fpsPreference = (FPSPreference) this.preference;
                p0_2 fpsPopup = this.popup;
                Integer fps = fpsPreference.fpsAdapter.getItem(i);
                if (fps != null && fpsPreference.a(fps)) {
                    // The chosen rate is kept in the field and also passed to O as a plain int.
                    fpsPreference.selectedFps = fps;
                    fpsPreference.O(fps.intValue());
                    fpsPreference.y();
                }
                fpsPopup.dismiss();
                return;
            default:
                FormatListPreference formatListPreference = (FormatListPreference) this.preference;
                p0_2 formatPopup = this.popup;
                FormatDesc formatDesc = (FormatDesc) formatListPreference.adapter.getItem(i);
                if (formatDesc != null && formatListPreference.a(formatDesc)) {
                    VideoMode selectedFormat = formatListPreference.getSelectedFormat();
                    // With no current format there is no resolution to keep, so the new format's
                    // default frame is used.
                    if (selectedFormat != null) {
                        // Prefer a frame of the new format with the current resolution.
                        int width = selectedFormat.frame.getWidth();
                        int height = selectedFormat.frame.getHeight();
                        FrameDesc[] frameDescs = formatDesc.getFrameDescs();
                        int length = frameDescs.length;
                        int index = 0;
                        // Linear search for the first frame with exactly the current width and
                        // height; frameDesc stays null when none matches.
                        while (true) {
                            if (index < length) {
                                FrameDesc candidate = frameDescs[index];
                                if (candidate.getWidth() == width && candidate.getHeight() == height) {
                                    frameDesc = candidate;
                                    break;
                                } else {
                                    index++;
                                }
                            } else {
                                frameDesc = null;
                                break;
                            }
                        }
                        if (frameDesc == null) {
                            // Example: the current frame is 1920x1080 and the new format offers
                            // only 1280x720 and 640x480, so no frame matches and the format's
                            // default frame is used.
                            frameDesc = formatDesc.getDefaultFrame();
                        }
                    } else {
                        frameDesc = formatDesc.getDefaultFrame();
                    }
                    // The format index goes in the upper bits and the frame index in the low 8:
                    // format 1 with frame 3 gives (1 << 8) | 3 = 259.
                    formatListPreference.O((formatDesc.getFormatIndex() << 8) | frameDesc.getFrameIndex());
                    formatListPreference.y();
                }
                formatPopup.dismiss();
                return;
        }
    }
}
