/*
 * List adapter base that records selected positions in a BitSet and, because selectionMode is 1,
 * makes select replace any earlier selection with the new position. Each changed row is notified
 * with a SelectionState payload.
 */
package tuning;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.util.BitSet;

public abstract class SingleSelectAdapter<T, VH extends RecyclerView.ViewHolder>
        extends ListAdapter<T, VH>
{
    public enum SelectionState
    {
        SELECTED,
        UNSELECTED
    };

    public final BitSet selectedItems = new BitSet();
    public final int selectionMode = 1;

    public SingleSelectAdapter(final DiffUtil.ItemCallback<T> callback)
    {
        super(callback);
    }

    /**
     * Both attach hooks are empty and final, so subclasses cannot react to attach or detach.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView)
    {

    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {

    }

    public final boolean isSelected(final int position)
    {
        return selectedItems.get(position);
    }

    public final void select(final int position)
    {
        // Selecting the already selected position returns at once and sends no notification.
        if (selectedItems.get(position))
            return;

        // in single selection mode the previously selected item is released first
        if (selectionMode == 1)
        {
            // Only the lowest set bit gets an UNSELECTED notification; the clear() below drops any
            // others without notifying.
            final int first = selectedItems.nextSetBit(0);
            if (first >= 0)
            {
                if (selectedItems.get(first))
                {
                    selectedItems.clear(first);
                    notifyItemChanged(first, SelectionState.UNSELECTED);
                }
            }

            selectedItems.clear();
        }

        // Example: with 2 selected, select(5) notifies 2 as UNSELECTED and then 5 as SELECTED.
        selectedItems.set(position);
        notifyItemChanged(position, SelectionState.SELECTED);
    }
}
