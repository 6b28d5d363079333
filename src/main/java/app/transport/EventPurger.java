/*
 * Runs the SQL text given at construction against a database, or hands that text to a session
 * handler once a lazy component is available. Kind 0 executes it directly. Any other kind compiles
 * and runs it, then purges events that have reached 16 attempts.
 */
package app.transport;

import android.database.sqlite.SQLiteDatabase;

import function.Mapper;
import inject.ComponentProvider;
import inject.LazyComponent;
import persistence.EventStore;
import sessions.SessionHandler;
import sqlite.Database;

public final class EventPurger implements Mapper, EventStore.Operation, LazyComponent.Handler {
   public final int kind;
   public final String payload;

   public EventPurger(String payload, int kind) {
      this.kind = kind;
      if (kind != 1) {
         this.payload = payload;
      } else {
         this.payload = payload;
      }
   }

   @Override
   public Object apply(Object value) {
      switch(this.kind) {
      case 0:
         ((Database)value).execSQL(this.payload);
         return null;
      default:
         String statement = this.payload;
         SQLiteDatabase database = (SQLiteDatabase)value;
         database.compileStatement(statement).execute();
         // Runs after the payload statement, so rows that statement changed are judged by their
         // new num_attempts: a row at 15 stays, and one at 16 or more is deleted.
         database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
         return null;
      }
   }

   @Override
   public void onSubscribe(ComponentProvider provider) {
      ((SessionHandler)provider.get()).handleSession(this.payload);
   }
}
