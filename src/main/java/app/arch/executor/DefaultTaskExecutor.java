/*
 * Runs disk I/O work on a fixed pool of four threads named arch_disk_io_0, arch_disk_io_1 and so
 * on, and reports whether the caller is on the thread of Android's main looper.
 */
package app.arch.executor;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultTaskExecutor extends TaskExecutor {
    public final Object lock = new Object();
    public final ExecutorService diskIO = Executors.newFixedThreadPool(4, new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            var th = new Thread(r);
            // The counter belongs to this factory, so names start at 0 for each pool. A thread
            // created to replace one that died gets the next number, for example arch_disk_io_4.
            th.setName(String.format("arch_disk_io_%d", counter.getAndIncrement()));
            return th;
        }
    });

    public DefaultTaskExecutor() {
        super(0);
    }

    @Override
    public void postToDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }
    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
