package app.listeners;

import app.camera.ui.TextSetter;
import app.notification.NotificationQueue;
import app.usb.CameraStatsListener;

import pl.seltavan.R;
import pl.seltavan.tv.TvActivity;

public final class StatsListener implements CameraStatsListener {
    public final TvActivity activity;

    public StatsListener(TvActivity tvActivity) {
        this.activity = tvActivity;
    }

    @Override // app.usb.CameraStatsListener
    public final void onVideoMode(int i, int i2, int i3, int i4, double d) {
        TvActivity activity = this.activity;
        if (activity.getSettingsHelper().isDebugFramesEnabled()) {
            // The last value is the percentage of skipped frames, truncated by integer division:
            // 27 shown and 3 skipped gives 300 / 30 = 10.
            String str = activity.getString(R.string.stats_line, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf((i4 * 100) / (i + i4)));
            activity.getStatsPrompt().setTextIfChanged(str);
        }
        // Any skipped frame schedules notification 1, even when stats are hidden.
        if (i4 > 0) {
            NotificationQueue.INSTANCE.schedule(1);
        }
    }
}
