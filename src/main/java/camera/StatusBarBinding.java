/*
 * Holds a bar layout with its primary and secondary text views as final references set once at
 * construction. In the constructor's parameter order, the frame and content arguments sit between
 * the two texts.
 */
package camera;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class StatusBarBinding {
    public final LinearLayout bar;
    public final TextView primaryText;
    public final TextView secondaryText;

    public StatusBarBinding(LinearLayout bar, TextView primaryText, FrameLayout frame, LinearLayout content, TextView secondaryText) {
        this.bar = bar;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}
