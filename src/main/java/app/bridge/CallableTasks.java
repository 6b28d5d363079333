package app.bridge;

import java.util.concurrent.Callable;

import u7.p_2;

public final class CallableTasks {
    // Emitted to subscribers whenever an observed table changes.
    public static final Object sentinel = new Object();

    /**
     * The callable is wrapped in a single and not invoked here.
     */
    public static <T> p_2<T> fromCallable(Callable<T> callable) {
        n0.b_2 onSubscribe = new n0.b_2(callable, 2);
        return new f8.b_2<>(onSubscribe);
    }
}
