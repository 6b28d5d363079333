/*
 * Keeps one lazily created, process-wide executor whose disk I/O posting and main-thread check
 * forward to a delegate, a DefaultTaskExecutor until the public field is reassigned. ioExecutor
 * adapts it to java.util.concurrent.Executor and looks up the singleton and its current delegate
 * on every call.
 */
package app.arch.executor;

import java.util.concurrent.Executor;

/**
 * Process-wide task executor singleton that forwards all work to a replaceable delegate.
 */
public class AppTaskExecutor extends TaskExecutor {

    public static volatile AppTaskExecutor instance;
    public static final Executor ioExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            getInstance().delegate.postToDiskIO(runnable);
        }
    };

    public TaskExecutor delegate;

    public AppTaskExecutor() {
        super(0);
        delegate = new DefaultTaskExecutor();
    }

    public static AppTaskExecutor getInstance() {
        // The fast path skips the lock once the volatile field is set. The second null check under
        // the lock stops two racing threads from each creating an instance.
        if (instance != null)  return instance;
        synchronized(AppTaskExecutor.class) {
            if (instance == null) instance = new AppTaskExecutor();
        } return instance;
    }

    @Override
    public void postToDiskIO(Runnable runnable) {
        delegate.postToDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
