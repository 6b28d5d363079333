/*
 * Retained headless fragment that binds an Android service and hands the service's binder, cast to
 * the API type, to callers. whenBound delivers at once when a binder is present and otherwise
 * queues the callback. onServiceConnected stores the binder and then flushes the queue under the
 * same lock, so each callback is either queued before the flush or sees the binder afterwards.
 * Binding happens in onCreate, and onDestroy unbinds only when bindService reported success.
 */
package app.usb;

import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ServiceBinderFragment<T extends Service, API> extends Fragment implements ServiceConnection {
   /**
    * Result of bindService, checked so onDestroy unbinds only a binding that was actually made.
    */
   public boolean bound;
   public IBinder binder;
   /**
    * Callbacks waiting for the first connection; guarded by its own monitor and emptied after
    * delivery.
    */
   public final ArrayList pendingCallbacks = new ArrayList();

   public ServiceBinderFragment() {
      // A retained fragment's onCreate and onDestroy do not run on configuration changes, so the
      // binding and binder survive activity re-creation.
      this.setRetainInstance(true);
   }

   public abstract Class<T> getServiceClass();

   // The bound service's binder is handed out as its API; callbacks wait until the service is connected.
   public final void whenBound(ServiceBinderFragment.ServiceCallback<? super API> callback) {
      IBinder binder = this.binder;
      if (binder != null) {
         callback.deliver((API) binder);
      } else {
         synchronized (this.pendingCallbacks) {
            // Re-checked under the lock: if the binder arrived after the unlocked read, the queue
            // has already been flushed, so the callback is delivered directly instead of being
            // queued and never run.
            if (this.binder == null) {
               this.pendingCallbacks.add(callback);
               return;
            }
         }
         callback.deliver((API) this.binder);
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = new Intent((Context) this.getActivity(), this.getServiceClass());
      // The application context is used, so the binding outlives the activity; onDestroy unbinds
      // through the same context.
      this.bound = this.getActivity().getApplicationContext().bindService(intent, (ServiceConnection) this, Context.BIND_AUTO_CREATE);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      if (this.bound) {
         this.getActivity().getApplicationContext().unbindService(this);
      }

   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder is set before the lock is taken, so any whenBound call that waits on the lock
      // sees it on its re-check.
      this.binder = service;
      synchronized (this.pendingCallbacks) {
         IBinder binder = this.binder;
         Iterator iterator = this.pendingCallbacks.iterator();

         while (iterator.hasNext()) {
            ((ServiceBinderFragment.ServiceCallback) iterator.next()).deliver(binder);
         }

         this.pendingCallbacks.clear();
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
   }

   @FunctionalInterface
   public interface ServiceCallback<T> {
      void deliver(T service);
   }
}
