/*
 * Pairs a scroll container with its text label as two final references set once at construction.
 */
package camera;

import android.widget.ScrollView;
import android.widget.TextView;

public final class ScrollPanel {
    public final ScrollView scrollView;
    public final TextView label;

    public ScrollPanel(ScrollView scrollView, TextView label) {
        this.scrollView = scrollView;
        this.label = label;
    }
}
