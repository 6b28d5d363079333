/*
 * Shows the frame-rate choice as a popup list anchored to this preference's row, keeps the chosen
 * value in selectedFps and persists it as an int. setEntries fills the adapter and checks the
 * stored value against the allowed entries. onClick opens the popup with the current value
 * checked. Item clicks go to an FpsClickListener, which is given this preference and the popup.
 * The popup anchors to the view captured in onBindViewHolder, so a bind has to happen before a
 * click.
 */
package pl.seltavan.config.prefs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.Locale;

import app.util.FpsFormatter;
import app.prefdialog.FpsChoiceAdapter;
import app.prefdialog.FpsClickListener;

public class FPSPreference extends Preference {

    /**
     * Created in every constructor with this preference and its context; holds the entries the
     * popup lists.
     */
    public final FpsChoiceAdapter adapter;
    /**
     * Row view from the latest bind, used as the popup anchor; null until the first bind.
     */
    public View view;
    /**
     * Current choice; stays 0 until setEntries runs, and getSummary treats 0 as no selection.
     */
    public int selectedFps;

    public FPSPreference(Context context) {
        super(context);
        adapter = new FpsChoiceAdapter(this, context);
    }

    public FPSPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new FpsChoiceAdapter(this, context);
    }

    public FPSPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new FpsChoiceAdapter(this, context);
    }

    public FPSPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        adapter = new FpsChoiceAdapter(this, context);
    }

    @Override
    public final void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        view = holder.itemView;
    }

    @Override
    public final void onClick() {
        ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());

        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(view);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new FpsClickListener(this, listPopupWindow));

        int requiredPosition = adapter.getPosition(selectedFps);
        adapter.setCheckedPosition(requiredPosition);
        listPopupWindow.show();
        // ListPopupWindow applies setSelection only while it is showing, so this has to follow
        // show().
        listPopupWindow.setSelection(requiredPosition);
    }

    /**
     * Overriding as public widens the protected Preference method, so classes outside the subclass
     * chain can persist a choice.
     */
    @Override
    public boolean persistInt(int value) {
        return super.persistInt(value);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    /**
     * The persisted int, read with -1 as fallback, is kept only if it is positive and appears in
     * values. Otherwise defaultValue is selected and persisted, so defaultValue must not be null
     * because it is unboxed. For example, a stored 60 with values {30, 60} keeps 60, but a stored
     * 120 switches to the default.
     */
    public final void setEntries(Integer[] values, Integer defaultValue) {
        adapter.clear();
        adapter.addAll(values);
        final int storedValue = getPersistedInt(-1);
        boolean valueFound = false;
        if(storedValue > 0) {
            for (int value : values) {
                if(value == storedValue) {
                    valueFound = true;
                    break;
                }
            }
        }
        if (valueFound) {
            selectedFps = storedValue;
        } else {
            selectedFps = defaultValue;
            persistInt(defaultValue);
        }
        // Tells the preference to redraw, so the summary shows the newly chosen value.
        super.notifyChanged();
    }

    @Override
    public final CharSequence getSummary() {
        // With no value yet, the static summary is shown. Otherwise the text is FpsFormatter's
        // output followed by " fps", built with Locale.US.
        if (selectedFps == 0) {
            return super.getSummary();
        }
        return String.format(Locale.US, "%s fps", FpsFormatter.formatFps(selectedFps));
    }
}
