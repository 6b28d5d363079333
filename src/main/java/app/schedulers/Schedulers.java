/*
 * Creates and publishes three shared schedulers, computation, single and trampoline, during static
 * initialization. Each comes from a nested holder whose static field is built when that holder is
 * first touched; the static block reads all four holders, so all four scheduler objects exist once
 * Schedulers is loaded. Any failure is rethrown through Exceptions.propagate, which makes loading
 * Schedulers fail.
 */
package app.schedulers;

import errors.Exceptions;

import scheduler.ComputationScheduler;
import scheduler.ImmediateScheduler;
import scheduler.NewThreadScheduler;
import scheduler.SingleScheduler;
import scheduler.TrampolineScheduler;

import java.util.Objects;

public final class Schedulers {
    public static final ComputationScheduler computation;
    public static final SingleScheduler single;
    public static final TrampolineScheduler trampoline;

    static {
        ComputationScheduler computationScheduler;
        try {
            // Fields and holders are paired by type, not name: NewThreadHolder supplies
            // computation, TrampolineHolder supplies single and SingleHolder supplies trampoline.
            computationScheduler = NewThreadHolder.instance;
            Objects.requireNonNull(computationScheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
        computation = computationScheduler;
        SingleScheduler singleScheduler;
        try {
            singleScheduler = TrampolineHolder.instance;
            Objects.requireNonNull(singleScheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
        single = singleScheduler;
        TrampolineScheduler trampolineScheduler;
        try {
            trampolineScheduler = SingleHolder.instance;
            Objects.requireNonNull(trampolineScheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
        trampoline = trampolineScheduler;
        ImmediateScheduler immediate = ImmediateScheduler.INSTANCE;
        ImmediateScheduler immediateAgain = ImmediateScheduler.INSTANCE;
        try {
            // This null check forces ComputationHolder to initialize, which builds its
            // NewThreadScheduler while Schedulers loads.
            Objects.requireNonNull(ComputationHolder.instance, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    /**
     * Each holder builds its scheduler in its own static initializer, on first access to that
     * holder.
     */
    public static final class ComputationHolder {
        public static final NewThreadScheduler instance = new NewThreadScheduler();
    }

    public static final class NewThreadHolder {
        public static final ComputationScheduler instance = new ComputationScheduler();
    }

    public static final class SingleHolder {
        public static final TrampolineScheduler instance = new TrampolineScheduler();
    }

    public static final class TrampolineHolder {
        public static final SingleScheduler instance = new SingleScheduler();
    }
}
