/*
 * Watches a set of tables and pushes the shared sentinel to its emitter on each reported change,
 * ignoring which tables changed.
 */
package app.bridge;

import app.dispatch.l_2;

import java.util.Set;

import u7.j_2;

public final class TableChangeObserver extends l_2.c_2 {
    public final j_2 callback;

    public TableChangeObserver(String[] tables, j_2 callback) {
        super(tables);
        this.callback = callback;
    }

    @Override
    public final void a(Set<String> set) {
        ((e8.d.a_2) callback).c(CallableTasks.sentinel);
    }
}
