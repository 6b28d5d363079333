package app.feedback;

import io.reactivex.rxjava3.functions.Action;

/**
 * Shared stateless instance; use it wherever an Action is required but no work should run.
 */
public final class NoOpRunnable implements Action {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override
    public final void run() {
    }
}
