package app.feedback;

import w7.a_2;

/**
 * Shared stateless instance; use it wherever an a_2 is required but no work should run.
 */
public final class NoOpRunnable implements a_2 {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override // w7.a_2
    public final void run() {
    }
}
