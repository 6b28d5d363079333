/*
 * Wraps another SqlOpenHelper: name and write-ahead-logging calls are passed to the delegate,
 * while close goes to the held EmptyDatabase.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.Objects;

import sqlite.SqlDatabase;
import sqlite.SqlOpenHelper;
import sqlite.SqlStatement;

public final class DatabaseWrapper implements SqlOpenHelper, DelegatingHelper {

    /**
     * Both public fields must be set before use: close reads database, and the forwarding methods
     * read delegate.
     */
    public EmptyDatabase database;

    public SqlOpenHelper delegate;

    @Override
    public final void close() {
        this.database.close();
    }

    @Override
    public final SqlDatabase getDatabase() {
        Objects.requireNonNull(this.database);
        throw null;
    }

    @Override
    public final SqlOpenHelper getDelegate() {
        return this.delegate;
    }

    @Override
    public final String getDatabaseName() {
        return this.delegate.getDatabaseName();
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean z) {
        this.delegate.setWriteAheadLoggingEnabled(z);
    }

    public static final class EmptyDatabase implements SqlDatabase {

        @Override
        public final void close() {
            throw null;
        }
    }

    /**
     * Carries a name and a list of row values.
     */
    public static final class ResultHolder implements SqlStatement {
        public String name;
        public ArrayList<Object> rows;
    }
}
