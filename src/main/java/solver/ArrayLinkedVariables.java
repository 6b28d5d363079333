/*
 * Stores one row's nonzero coefficients as a singly linked list in three parallel arrays. Slot k
 * holds a variable id, its coefficient and the slot of the next entry, with head starting the
 * chain and -1 ending it. Lookups walk the chain from head for at most size steps, so positions
 * follow list order, not slot order. Inserts reuse freed slots or double the arrays, and every
 * link or unlink adjusts the variable's usageInRowCount and row membership.
 */
package solver;

import java.util.Arrays;

public final class ArrayLinkedVariables implements ArrayRow.RowVariables {

    /**
     * Maps variable ids back to SolverVariable objects through indexedVariables, for clear,
     * getVariable and toString.
     */
    public final SolverCache cache;
    public final ArrayRow row;

    public int size = 0;
    public int capacity = 8;

    public int[] variableIds = new int[capacity];
    public int[] nextIndices = new int[capacity];
    public float[] values = new float[capacity];
    public int head = -1;
    /**
     * tail is the last slot handed out in sequence, or a slot freed by a removal once full is set.
     * full means no fresh slot remains past tail, so inserts must find a slot whose id is -1 or
     * grow.
     */
    public int tail = -1;
    public boolean full = false;

    public ArrayLinkedVariables(ArrayRow arrayRow, SolverCache cache) {
        this.row = arrayRow;
        this.cache = cache;
    }

    @Override
    public final float valueAt(int index) {
        int local = head;
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            if (i == index) {
                return values[local];
            }
        }
        return 0;
    }

    @Override
    public final void addVariable(SolverVariable variable, float value, boolean removeOnZero) {
        // The variable cannot be 0 (with a small threshold)
        if (!(value > -0.001f && value < 0.001f)) {
            if (head == -1) {
                // You could be the first!!
                head = 0;
                values[0] = value;
                variableIds[0] = variable.id;
                nextIndices[0] = -1;
                variable.usageInRowCount++;
                variable.addToRow(row);
                size++;
                if (!full) {
                    tail++;
                    if (tail >= variableIds.length) {
                        full = true;
                        tail = variableIds.length - 1;
                    }
                }
                return;
            }
            // Loop over the array to find a position
            int local = head;
            int previous = -1;
            for (int i = 0; local != -1 && i < size; i++) {
                if (variableIds[local] == variable.id) {
                    // Two amounts for the same variable are merged, and a sum inside the same band
                    // snaps to 0 and unlinks the entry. For example, 0.5 plus -0.4995 gives
                    // 0.0005, which becomes 0.
                    float nextValue = values[local] + value; // combine the values of this variable
                    if (nextValue > -0.001f && nextValue < 0.001f) {
                        nextValue = 0;
                    }
                    values[local] = nextValue;
                    if (nextValue == 0) {
                        if (local == head) {
                            head = nextIndices[local];
                        } else {
                            nextIndices[previous] = nextIndices[local];
                        }
                        // removeOnZero decides whether the variable also drops this row from its
                        // own list. usageInRowCount is lowered either way.
                        if (removeOnZero) {
                            variable.removeFromRow(row);
                        }
                        if (full) {
                            this.tail = local;
                        }
                        variable.usageInRowCount--;
                        size--;
                    }
                    return;
                }
                // previous ends on the last visited entry with a smaller id. The new entry goes
                // right after it, which keeps ascending id order.
                if (variableIds[local] < variable.id) {
                    previous = local;
                }
                local = nextIndices[local];
            }
            // When not full, the next slot is the one after tail. When full, it is tail itself if
            // a removal freed it (id -1), otherwise one past the end, which triggers the scan or
            // growth below.
            int nextFree = full ? (variableIds[tail] != -1 ? variableIds.length : tail) : tail + 1;
            // Alright let's find a free space!!
            int l = nextFree;
            if (l >= variableIds.length && size < variableIds.length) {
                for (int i = 0; i < variableIds.length; i++) {
                    if (variableIds[i] == -1) {
                        l = i;
                        break;
                    }
                }
            }
            // Reached max capacity, increase in size
            if (l >= variableIds.length) {
                l = variableIds.length;
                capacity *= 2;
                full = false;
                tail = l - 1;
                values = Arrays.copyOf(values, capacity);
                variableIds = Arrays.copyOf(variableIds, capacity);
                nextIndices = Arrays.copyOf(nextIndices, capacity);
            }
            variableIds[l] = variable.id;
            values[l] = value;
            if (previous != -1) {
                nextIndices[l] = nextIndices[previous];
                nextIndices[previous] = l;
            } else {
                nextIndices[l] = head;
                head = l;
            }
            // Add the row to the variable
            variable.usageInRowCount++;
            variable.addToRow(row);
            size++;
            if (!full) {
                tail++;
            }
            if (tail >= variableIds.length) {
                full = true;
                tail = variableIds.length - 1;
            }

        }
    }

    @Override public final float getVariableValue(SolverVariable variable) {
        // An absent variable reads as 0.
        int local = head;
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            if (variableIds[local] == variable.id) {
                return values[local];
            }
        }
        return 0;
    }

    @Override
    public final void clear() {
        // detach every variable from this row before emptying it
        int local = head;
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            SolverVariable variable = ((SolverVariable[]) cache.indexedVariables)[variableIds[local]];
            if (variable != null) {
                variable.removeFromRow(row);
            }
        }
        // Capacity is kept, so a cleared row goes on using its arrays.
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    @Override
    public final void setVariable(SolverVariable variable, float value) {
        // Unlike addVariable, the value replaces any existing coefficient instead of adding to it.
        // Only an exact 0 removes the entry, so small nonzero values are stored.
        if (value == 0) {
            removeVariable(variable, true);
            return;
        }
        if (head == -1) {
            // You could be the first!!
            head = 0;
            values[0] = value;
            variableIds[0] = variable.id;
            nextIndices[0] = -1;
            variable.usageInRowCount++;
            variable.addToRow(row);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }
        // Loop over the array to find a position
        int local = head;
        int previous = -1;
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            // Overwriting an existing coefficient leaves usageInRowCount and row membership
            // unchanged.
            if (variableIds[local] == variable.id) {
                // Found the index, we're done!
                values[local] = value;
                return;
            }
            if (variableIds[local] < variable.id) {
                previous = local;
            }
        }
        // Not found above, add it
        int nextFree = full ? (variableIds[tail] != -1 ? variableIds.length : tail) : tail + 1;
        // Alright let's find a free space!!
        int l = nextFree;
        if (l >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    l = i;
                    break;
                }
            }
        }
        // Reached max capacity, increase in size
        if (l >= variableIds.length) {
            l = variableIds.length;
            capacity *= 2;
            full = false;
            tail = l - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }
        variableIds[l] = variable.id;
        values[l] = value;
        if (previous != -1) {
            nextIndices[l] = nextIndices[previous];
            nextIndices[previous] = l;
        } else {
            nextIndices[l] = head;
            head = l;
        }
        // Add the row to the variable
        variable.usageInRowCount++;
        variable.addToRow(row);
        size++;
        if (!full) {
            tail++;
        }
        // Once size reaches the array length, full is set, so the next insert must find a freed
        // slot or grow.
        if (size >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    @Override
    public final float addRow(ArrayRow variables, boolean removeOnZero) {
        float value = getVariableValue(variables.pivotVariable);
        removeVariable(variables.pivotVariable, removeOnZero);
        final RowVariables variableList = variables.rowVariables;
        int count = variableList.getSize();
        for (int i = 0; i < count; i++) {
            SolverVariable variable = variableList.getVariable(i);
            addVariable(variable, variableList.getVariableValue(variable) * value, removeOnZero);
        }
        return value;
    }

    @Override
    public final SolverVariable getVariable(int index) {
        int local = head;
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            if (i == index) {
                return ((SolverVariable[]) cache.indexedVariables)[variableIds[local]];
            }
        }
        return null;
    }

    @Override
    public final float removeVariable(SolverVariable variable, boolean removeFromRow) {
        // Returns the removed coefficient, or 0 when the variable is absent. The freed slot gets
        // id -1 so later inserts can find it, and when full, tail moves onto it so the next insert
        // reuses it directly.
        if (head == -1) {
            return 0;
        }

        int local = head;
        int previous = -1;
        for (int i = 0; local != -1 && i < size; i++) {
            if (variableIds[local] == variable.id) {
                if (local == head) {
                    head = nextIndices[local];
                } else {
                    nextIndices[previous] = nextIndices[local];
                }
                if (removeFromRow) {
                    variable.removeFromRow(row);
                }
                variable.usageInRowCount--; // We remove it
                size--; // We removed it
                variableIds[local] = -1;
                if (full) {
                    tail = local;
                }
                return values[local];
            }
            // Every visited entry becomes previous here, unlike in the insert loops, because
            // unlinking needs the immediate predecessor.
            previous = local;
            local = nextIndices[local];
        }
        return 0;
    }

    @Override
    public final boolean containsVariable(SolverVariable variable) {
        int local = head;
        if (local == -1) {
            return false;
        }

        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            if (variableIds[local] == variable.id) {
                return true;
            }
        }
        return false;
    }


    @Override
    public final void divideByAmount(float amount) {
        // ArrayRow.pivot calls this to scale every stored coefficient in place.
        int local = head;
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            values[local] /= amount;
        }
    }

    @Override
    public final void invert() {
        int local = head;
        // For example, 2 and -0.5 become -2 and 0.5.
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            values[local] *= -1f;
        }
    }

    @Override
    public final String toString() {
        // Each entry prints as " -> value : variable" in chain order.
        int local = head;
        String msg = "";
        for (int i = 0; local != -1 && i < size; local = nextIndices[local], i++) {
            msg += " -> ";
            msg += values[local] + " : ";

            msg += ((SolverVariable[]) cache.indexedVariables)[variableIds[local]];
        }

        return msg;
    }

    @Override
    public final int getSize() {
        return size;
    }
}
