/*
 * Binds a headless fragment to a service and hands the service's binder, cast to API, to callbacks
 * registered through whenConnected. Callbacks that arrive before onServiceConnected wait in
 * pendingCallbacks and run once the binder arrives, while later ones run at once on the caller's
 * thread. The binding is made in onCreate and released in onDestroy.
 */
package app.videostream;

import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} that binds to application's {@link Service}
 */
public abstract class ServiceBindingFragment<T extends Service, API>
    extends Fragment
    implements ServiceConnection {

    @FunctionalInterface
    public interface ServiceCallback<T> {
        void accept(T serviceApi);
    }

    /**
     * Guarded by its own monitor and emptied after each flush in onServiceConnected.
     */
    public final List<ServiceCallback<API>> pendingCallbacks = new ArrayList<>();
    public boolean bound;

    public IBinder binder;

    public ServiceBindingFragment() {
        // Retaining the instance keeps the fragment, and so its binding, across activity
        // recreation.
        setRetainInstance(true);
    }

    /**
     * Subclasses should override so they return a {@link Class}
     * object of the target service.
     * @return a {@link Class} object of the target service
     */
    public abstract Class<T> getServiceClass();

    public void whenConnected(ServiceCallback<API> callback) {
        if (binder != null) {
            callback.accept((API) binder);
        } else {
            synchronized (pendingCallbacks) {
                // Re-checked under the lock because onServiceConnected may have set binder and
                // flushed the queue since the first check, and a callback queued after that flush
                // would never run.
                if (binder == null) {
                    pendingCallbacks.add(callback);
                    return;
                }
            }
            callback.accept((API) binder);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context appContext = getActivity()
                .getApplicationContext();
        // Binding through the application context keeps the connection independent of the
        // activity, and bound records whether bindService succeeded so onDestroy unbinds only a
        // real binding.
        bound = appContext.bindService(
                new Intent(getActivity(), getServiceClass()),
                this,
                Context.BIND_AUTO_CREATE
        );
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            getActivity().getApplicationContext().unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;

        synchronized (this.pendingCallbacks) {
            API api = (API) binder;
            this.pendingCallbacks.forEach(cb -> cb.accept(api));
            this.pendingCallbacks.clear();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
