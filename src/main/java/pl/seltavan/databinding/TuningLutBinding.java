/* View binding of res/layout/tuning_lut.xml, written by hand in the form the view binding generator gives (no generator runs in this build). */
package pl.seltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import pl.seltavan.R;

/**
 * Binds tuning_lut, whose root is itself the RecyclerView. There are no child views to look up.
 */
public final class TuningLutBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    public TuningLutBinding(@NonNull RecyclerView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static TuningLutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TuningLutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.tuning_lut, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * bind does no id lookups. Its only check is that rootView is not null, and a null rootView
     * throws a NullPointerException with the message "rootView".
     */
    @NonNull
    public static TuningLutBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not a RecyclerView fails this cast with ClassCastException.
        return new TuningLutBinding((RecyclerView) rootView);
    }
}
