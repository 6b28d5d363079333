/*
 * Forwards the database-name and write-ahead-logging calls to the OpenHelper held in the public
 * delegate field, which must be set before those calls; getDelegate returns that same object.
 */
package app.transport;

import java.util.ArrayList;

import sqlite.Database;
import sqlite.OpenHelper;
import sqlite.Statement;

public final class DelegatingDatabase implements OpenHelper, DelegatingHelper {
   public OpenHelper delegate;
   public DelegatingDatabase.Transaction transaction;

   @Override
   public OpenHelper getDelegate() {
      return this.delegate;
   }

   @Override
   public void close() {
      // Always fails with a NullPointerException.
      throw null;
   }

   @Override
   public Database getTransaction() {
      // Dereferences transaction first, so a null transaction field also ends in
      // NullPointerException at this line.
      this.transaction.getClass();
      // Always fails with a NullPointerException.
      throw null;
   }

   @Override
   public String getDatabaseName() {
      return this.delegate.getDatabaseName();
   }

   @Override
   public void setWriteAheadLoggingEnabled(boolean enabled) {
      this.delegate.setWriteAheadLoggingEnabled(enabled);
   }

   /**
    * Holds a name and a list of values and adds no behaviour of its own to Statement.
    */
   public static class Record implements Statement {
      public String name;
      public ArrayList<Object> values;
   }

   public static final class Transaction implements Database {
   }
}
