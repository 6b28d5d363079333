/*
 * Returns the main-looper HandlerScheduler held by MainHandlerHolder, which the JVM creates on
 * first access.
 */
package app.schedule;

import java.util.concurrent.Callable;

import u7.o_2;

public final class MainSchedulerProvider implements Callable {

	public static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

	@Override
	public final Object call() {
		o_2 scheduler = Schedulers.scheduler;
		return Schedulers.MainHandlerHolder.mainScheduler;
	}

}
