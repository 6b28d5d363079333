package app.overlay.ui;

import app.drawables.TextSetter;
import app.notify.NotificationQueue;
import app.videostream.StatsListener;
import pl.seltavan.MainActivity;
import pl.seltavan.R;

public final class StatsCallback implements StatsListener {

	public final MainActivity activity;

	public StatsCallback(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void onViewportChanged(int framesPerSec, int framesPerSecMax, int bitrateKbps, int skippedFrames,
	                                    double latency) {
		int defaultFlag = MainActivity.DEFAULT_FLAG;
		v3.f_2.f(activity, "this$0");
		// The stats line is shown only with debug frames on. The skipped percent is skipped * 100
		// / (fps + skipped) in integer math, so 3 skipped at 27 fps gives 10.
		if (activity.getPrefs().isDebugFrames()) {
			String stats = activity.getString(
					R.string.stats_line,
					framesPerSec, framesPerSecMax,
					bitrateKbps, skippedFrames * 100 / (framesPerSec + skippedFrames));
			v3.f_2.e(stats, "getString(R.string.stats…, maxFps, skippedPercent)");
			((TextSetter) activity.statsPresenter.getValue()).setTextIfChanged(stats);
		}
		// Any skipped frame schedules message 1 with 15000 ms, whether or not debug frames are on.
		if (skippedFrames > 0) {
			NotificationQueue.INSTANCE.scheduleMessage(1, 15000L);
		}
	}
}
