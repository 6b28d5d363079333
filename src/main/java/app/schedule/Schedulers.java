/*
 * Builds the shared scheduler once, during class initialization, by calling MainSchedulerProvider,
 * and hands it out through getScheduler.
 */
package app.schedule;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Objects;

import u7.o_2;

public final class Schedulers {

	public static final o_2 scheduler;

	static {
		MainSchedulerProvider tmpCallable = MainSchedulerProvider.INSTANCE;
		o_2 mainScheduler;
		try {
			mainScheduler = (o_2) tmpCallable.call();
			if (mainScheduler == null) {
				throw new NullPointerException("Scheduler Callable returned null");
			}
		} catch (Throwable ex) {
			throw i8.c_2.c(ex);
		}
		scheduler = mainScheduler;
	}

	@NonNull
	public static o_2 getScheduler() {
		return Objects.requireNonNull(scheduler, "scheduler == null");
	}

	public static final class MainHandlerHolder {
		public static final HandlerScheduler mainScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
	}

}
