/*
 * Runs tasks on an Android Handler: each Runnable is wrapped in a DelayedRunnable, posted as a
 * delayed Message whose callback is the wrapper, and returned so its k() can cancel it.
 * HandlerWorker instances from a() post the same way, but tag their messages with themselves so
 * their k() drops all of them at once.
 */
package app.schedule;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import u7.o_2;

public final class HandlerScheduler extends o_2 {

	public final Handler handler;
	public final boolean async;

	public HandlerScheduler(@NonNull Handler handler) {
		this.handler = handler;
		this.async = true;
	}

	@SuppressLint("NewApi")
	@NonNull
	@Override
	public final v7.c_2 c(@NonNull Runnable run, long delay, @NonNull TimeUnit unit) {
		Objects.requireNonNull(run, "run == null");
		Objects.requireNonNull(unit, "unit == null");

		DelayedRunnable delayedRunnable = new DelayedRunnable(handler, run);
		Message message = Message.obtain(handler, delayedRunnable);
		// Always true from the public constructor, so messages are not held back by synchronous
		// barriers on the looper.
		if (async) {
			message.setAsynchronous(true);
		}
		// toMillis truncates, so a 500-microsecond delay becomes 0 and the task is dispatched as
		// soon as possible.
		handler.sendMessageDelayed(message, unit.toMillis(delay));
		return delayedRunnable;
	}

	@NonNull
	@Override
	public final o_2.c_2 a() {
		return new HandlerWorker(handler, async);
	}

	public static final class DelayedRunnable implements Runnable, v7.c_2 {
		public final Handler handler;
		public final Runnable task;

		public volatile boolean disposed;

		public DelayedRunnable(Handler handler, Runnable task) {
			this.handler = handler;
			this.task = task;
		}

		@Override
		public final void k() {
			handler.removeCallbacks(this);
			disposed = true;
		}

		@Override
		public final void run() {
			try {
				task.run();
			} catch (Throwable e) {
				// Throwables from the task go to l8.a_2.a instead of unwinding into the looper.
				l8.a_2.a(e);
			}
		}

	}

	public static final class HandlerWorker extends o_2.c_2 {
		public final Handler handler;
		public final boolean async;

		public volatile boolean disposed;

		public HandlerWorker(Handler handler, boolean async) {
			this.handler = handler;
			this.async = async;
		}

		@SuppressLint("NewApi")
		@NonNull
		@Override
		public final v7.c_2 c(@NonNull Runnable run, long delay, @NonNull TimeUnit unit) {
			v7.c_2 empty = x7.c_2.INSTANCE;
			Objects.requireNonNull(run, "run == null");
			Objects.requireNonNull(unit, "unit == null");

			if (disposed) {
				return empty;
			}

			DelayedRunnable delayedRunnable = new DelayedRunnable(handler, run);

			Message message = Message.obtain(handler, delayedRunnable);
			message.obj = this;  // Used as token for batch disposal of this worker's runnables.

			if (async) {
				message.setAsynchronous(true);
			}

			handler.sendMessageDelayed(message, unit.toMillis(delay));

			// If k() ran between the first check and posting, its token removal may have missed
			// this message, so the message is removed here.
			if (disposed) {
				handler.removeCallbacks(delayedRunnable);
				return empty;
			}
			return delayedRunnable;
		}

		@Override
		public final void k() {
			disposed = true;
			handler.removeCallbacksAndMessages(this /* token */);
		}
	}

}
