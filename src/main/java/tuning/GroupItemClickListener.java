/*
 * Handles a click on one item of a tuning group: it stores checkedId as the group's selected
 * index, checks the clicked view in the holder's radio group, and then calls onStart on the item's
 * Tunable.
 */
package tuning;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class GroupItemClickListener implements View.OnClickListener {
    public final TuningGroupAdapter.ControlGroup group;
    public final int checkedId;
    public final TuningGroupAdapter.GroupViewHolder holder;
    public final Tunable item;

    @Override
    public final void onClick(View view) {
        TuningGroupAdapter.ControlGroup controlGroup = this.group;
        int checkedId = this.checkedId;
        TuningGroupAdapter.GroupViewHolder groupViewHolder = this.holder;
        Tunable tunable = this.item;
        Intrinsics.checkNotNullParameter(controlGroup, "$group");
        Intrinsics.checkNotNullParameter(groupViewHolder, "$holder");
        Intrinsics.checkNotNullParameter(tunable, "$item");
        // The id is stored before the radio check and apply, so group.selectedIndex already holds it
        // when those run.
        controlGroup.setSelectedIndex(checkedId);
        // The clicked view's own id is checked, which fires the radio group's checked-change
        // listener if one is set.
        groupViewHolder.getGroupView().check(view.getId());
        tunable.onStart();
    }

    /**
     * n becomes the group's selected index on each click, not the radio id.
     */
    public GroupItemClickListener(TuningGroupAdapter.ControlGroup controlGroup, int n, TuningGroupAdapter.GroupViewHolder groupViewHolder, Tunable tunable) {
        this.group = controlGroup;
        this.checkedId = n;
        this.holder = groupViewHolder;
        this.item = tunable;
    }
}
