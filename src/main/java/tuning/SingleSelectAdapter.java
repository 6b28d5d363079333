package tuning;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o_2;
import androidx.recyclerview.widget.t_2;

import java.util.BitSet;

public abstract class SingleSelectAdapter<T, VH extends RecyclerView.b0_2>
        extends t_2<T, VH>
{
    public enum SelectionState
    {
        SELECTED,
        UNSELECTED
    };

    public final BitSet selectedItems = new BitSet();
    /**
     * Always 1, so select always takes the single-selection branch.
     */
    public final int selectionMode = 1;

    public SingleSelectAdapter(final o_2.e_2<T> callback)
    {
        super(callback);
    }

    @Override
    public final void i(RecyclerView recyclerView)
    {

    }

    @Override
    public final void l(RecyclerView recyclerView)
    {

    }

    public final boolean isSelected(final int position)
    {
        return selectedItems.get(position);
    }

    public final void select(final int position)
    {
        // Selecting an already selected position does nothing and sends no notification.
        if (selectedItems.get(position))
            return;

        // in single selection mode the previously selected item is released first
        if (selectionMode == 1)
        {
            final int first = selectedItems.nextSetBit(0);
            if (first >= 0)
            {
                if (selectedItems.get(first))
                {
                    selectedItems.clear(first);
                    h(first, SelectionState.UNSELECTED);
                }
            }

            // Clears any further set bits too, and only the first one gets an UNSELECTED
            // notification.
            selectedItems.clear();
        }

        // A negative position throws here, after the previous selection has already been cleared.
        selectedItems.set(position);
        h(position, SelectionState.SELECTED);
    }
}
