/*
 * Responds to a radio group's checked change by walking its children, marking the one whose id
 * equals the checked id as activated with its text1 visible and hiding text1 on the rest. For the
 * match it fetches the item at the child's position in the group's items and passes both to the
 * adapter's selectItem.
 */
package tuning;

import android.view.View;
import android.widget.RadioGroup;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class RadioCheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener {
    public final tuning.TuningGroupAdapter owner;
    public final tuning.TuningGroupAdapter.ControlGroup group;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int n) {
        tuning.TuningGroupAdapter adapter = this.owner;
        tuning.TuningGroupAdapter.ControlGroup controlGroup = this.group;
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(controlGroup, "$group");
        Timber.d("onCheckedChanged " + n);
        Intrinsics.checkNotNullExpressionValue(radioGroup, "groupView");
        int index = 0;
        // mark the checked child and report its position
        while (true) {
            int childCount = radioGroup.getChildCount();
            if (index >= childCount) {
                // Normal exit after all children are visited, including when n is -1 and so no
                // child matches.
                return;
            }
            int next = index + 1;
            View child = radioGroup.getChildAt(index);
            // A null child within the counted range stops the walk and ends in
            // IndexOutOfBoundsException.
            if (child == null) {
                break;
            }
            boolean checked = child.getId() == n;
            child.setActivated(checked);
            // Each child has to contain an android.R.id.text1 view, or this line throws
            // NullPointerException.
            child.findViewById(android.R.id.text1).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            if (checked) {
                // The items list needs an entry at this position, so it must be at least as long
                // as the checked child's index plus one.
                int position = radioGroup.indexOfChild(child);
                adapter.selectItem(position, (Tunable) controlGroup.getItems().get(position));
            }
            index = next;
        }
        throw new IndexOutOfBoundsException();
    }

    public RadioCheckedListener(tuning.TuningGroupAdapter tuningGroupAdapter, tuning.TuningGroupAdapter.ControlGroup controlGroup) {
        this.owner = tuningGroupAdapter;
        this.group = controlGroup;
    }
}
