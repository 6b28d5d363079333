/*
 * Holds one equation of the linear system, read as pivotVariable = constantValue + sum of
 * coefficient·variable, with the coefficients in a RowVariables store (ArrayLinkedVariables when
 * built with a cache). Builder methods set coefficients and the constant for common constraint
 * forms, and pivot solves the row for a chosen variable. The substitute methods fold in known
 * values or other rows' definitions. A row they leave without coefficients can be marked solved,
 * which also raises the system's hasSolvedRows flag.
 */
package solver;

import java.util.ArrayList;

public class ArrayRow implements LinearSystem.Row {
    public SolverVariable pivotVariable = null;
    public float constantValue = 0;
    public boolean
            solved = false;
    public ArrayList<SolverVariable>
            variables = new ArrayList<>();

    public interface RowVariables {

        void addVariable(SolverVariable variable, float amount, boolean removeOnZero);

        float getVariableValue(SolverVariable variable);

        void clear();

        float removeVariable(SolverVariable variable, boolean removeFromRow);

        // returns the variable at the given index
        SolverVariable getVariable(int index);

        // returns the size of this substitution row
        int getSize();

        float valueAt(int index);

        boolean containsVariable(SolverVariable variable);

        void invert();

        float addRow(ArrayRow row, boolean removeOnZero);

        void setVariable(SolverVariable variable, float value);

        void divideByAmount(float amount);

    }

    /**
     * The no-argument constructor leaves this null, so it must be assigned before any method
     * touches coefficients.
     */
    public RowVariables rowVariables;

    public ArrayRow() {
    }

    public ArrayRow(SolverCache cache) {
        rowVariables = new ArrayLinkedVariables(this, cache);
    }

    public final ArrayRow addSingleError(LinearSystem system, int sign) {
        // Both error variables are created with the same sign and get opposite unit coefficients,
        // +1 for the first and -1 for the second.
        rowVariables.setVariable(system.createErrorVariable(sign, "ep"), 1f);
        rowVariables.setVariable(system.createErrorVariable(sign, "em"), -1f);
        return this;
    }

    public final ArrayRow createRowRatio(SolverVariable
                                                 v0, SolverVariable v1, SolverVariable v2, SolverVariable v3, float value) {
        rowVariables.setVariable(v0, -1f);
        rowVariables.setVariable(v1, 1f);
        rowVariables.setVariable(v2, value);
        rowVariables.setVariable(v3, -value);
        return this;
    }

    public final ArrayRow createRowGreaterThan(SolverVariable
                                                       v0, SolverVariable v1, SolverVariable v2, int c) {
        // A negative c is stored as its absolute value with every coefficient sign flipped. For
        // example, c = -5 gives constant 5 and coefficients +1, -1, -1 for v0, v1, v2. A c of 0
        // leaves the constant untouched.
        boolean reverse = false;
        if (c != 0) {
            if (c < 0) {
                c = -c;
                reverse = true;
            }
            this.constantValue = c;
        }
        if (!reverse) {
            rowVariables.setVariable(v0, -1f);
            rowVariables.setVariable(v1, 1f);
            rowVariables.setVariable(v2, 1f);
        } else {
            rowVariables.setVariable(v0, 1f);
            rowVariables.setVariable(v1, -1f);
            rowVariables.setVariable(v2, -1f);
        }
        return this;
    }

    public final ArrayRow createRowLowerThan(SolverVariable
                                                     v0, SolverVariable v1, SolverVariable v2, int c) {
        // Sign handling matches createRowGreaterThan, but v2 takes the opposite sign: -1 normally
        // and +1 when c is negative.
        boolean reverse = false;
        if (c != 0) {
            if (c < 0) {
                c = -c;
                reverse = true;
            }
            this.constantValue = c;
        }
        if (!reverse) {
            rowVariables.setVariable(v0, -1f);
            rowVariables.setVariable(v1, 1f);
            rowVariables.setVariable(v2, -1f);
        } else {
            rowVariables.setVariable(v0, 1f);
            rowVariables.setVariable(v1, -1f);
            rowVariables.setVariable(v2, 1f);
        }
        return this;
    }

    public boolean isEmpty() {
        // True only with no pivot, a zero constant and no stored coefficients.
        return pivotVariable == null
                && constantValue == 0
                && rowVariables.getSize() == 0;
    }

    public final ArrayRow createRowCentering(SolverVariable
                                              v0, SolverVariable v1, SolverVariable v2, SolverVariable v3, float
                                              value) {
        // Each variable gets weight ±0.5 and the constant becomes -value; for example, value 10
        // gives constant -10.
        rowVariables.setVariable(v2, 0.5f);
        rowVariables.setVariable(v3, 0.5f);
        rowVariables.setVariable(v0, -0.5f);
        rowVariables.setVariable(v1, -0.5f);
        this.constantValue = -value;
        return this;
    }

    public final SolverVariable getPivotCandidate(boolean[] avoid, SolverVariable avoid1) {
        // Picks the most negative coefficient among eligible variables, with avoid indexed by
        // variable id. For example, -1 (type 3), -2.5 (type 4) and -3 (type 1) select the -2.5
        // variable. The strict comparison keeps the first of equal values, and null comes back
        // when no eligible coefficient is negative.
        float currentValue = 0;
        SolverVariable candidate = null;
        int i = 0;
        int count = rowVariables.getSize();
        while (i < count) {
            float candidateValue = rowVariables.valueAt(i);
            if (candidateValue < 0) {
                SolverVariable v = rowVariables.getVariable(i);
                if ((avoid == null || !avoid[v.id]) && v != avoid1) {
                    // only variables of type 3 or 4 can become the pivot
                    boolean value = false;
                    if (v.type == 3) {
                        value = true;
                    } else if (v.type == 4) {
                        value = true;
                    }
                    if (value && candidateValue < currentValue) {
                        currentValue = candidateValue;
                        candidate = v;
                    }
                }
            }
            i++;
        }
        return candidate;
    }

    public final void pivot(SolverVariable v) {
        // An old pivot, p = C + sum, is moved back into the coefficients as 0 = C + sum - p, and
        // its definitionId is cleared.
        if (pivotVariable != null) {
            rowVariables.setVariable(pivotVariable, -1f);
            pivotVariable.definitionId = -1;
            pivotVariable = null;
        }

        // With coefficient a on v, 0 = C + sum + a·v solves to v = (C + sum)/(-a), so the constant
        // and coefficients are divided by -a. For example, 0 = 4 + 2y - 2v gives v = 2 + y. When
        // -a is already 1, nothing is divided.
        float amount = rowVariables.removeVariable(v, true) * -1;
        pivotVariable = v;
        if (amount == 1f) {
            return;
        }
        constantValue = constantValue / amount;
        rowVariables.divideByAmount(amount);

    }

    public final void substituteVariable(LinearSystem system, SolverVariable variable, boolean removeFromVariable) {
        // If the variable given has a final value, fold that value into the
        // constant of this row.
        if (variable != null && variable.isFinalValue) {
            // An absent variable reads as 0 and leaves the constant unchanged. For example,
            // coefficient 3 and computed value 4 add 12 to the constant.
            float value = rowVariables.getVariableValue(variable);
            constantValue += value * variable.computedValue;
            rowVariables.removeVariable(variable, removeFromVariable);
            if (removeFromVariable) {
                variable.removeFromRow(this);
            }
            if (rowVariables.getSize() == 0) {
                solved = true;
                system.hasSolvedRows = true;
            }
        }
    }

    public void substituteRow(LinearSystem system, ArrayRow row, boolean removeFromVariable) {
        // The returned amount is the coefficient that row's pivot had here, so row's constant is
        // scaled by it before being added.
        float amount = rowVariables.addRow(row, removeFromVariable);
        constantValue += (row.constantValue * amount);
        if (removeFromVariable) {
            row.pivotVariable.removeFromRow(this);
        }
        // Unlike substituteVariable, this never marks a row without a pivot as solved.
        if (pivotVariable != null && rowVariables.getSize() == 0) {
            solved = true;
            system.hasSolvedRows = true;
        }
    }

    @Override
    public String toString() {
        // Renders "pivot = constant ± terms", with "0" for a missing pivot, coefficient 1 written
        // without a number, and "0.0" when nothing follows. For example, pivot x, constant 3, and
        // coefficients -1 on y and 2.5 on z give "x = 3.0 - y + 2.5 z".
        String statement = "";
        statement += (pivotVariable == null) ? "0" : pivotVariable;
        statement += " = ";

        boolean empty = true;
        if (constantValue != 0) {
            statement += constantValue;
            empty = false;
        }
        int count = rowVariables.getSize();
        for (int i = 0; i < count; i++) {
            SolverVariable v = rowVariables.getVariable(i);
            if (v == null) {
                continue;
            }
            float amount = rowVariables.valueAt(i);
            if (amount == 0) {
                continue;
            }
            String name = v.toString();
            if (empty) {
                if (amount < 0) {
                    statement += "- ";
                    amount *= -1;
                }
            } else {
                if (amount > 0) {
                    statement += " + ";
                } else {
                    statement += " - ";
                    amount *= -1;
                }
            }
            if (amount == 1) {
                statement += name;
            } else {
                statement += amount + " " + name;
            }

            empty = false;
        }
        if (empty) {
            statement += "0.0";
        }
        return statement;
    }

    @Override
    public SolverVariable getPivotCandidate(boolean[] avoid) {
        return getPivotCandidate(avoid, null);
    }
}
