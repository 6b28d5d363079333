package app.binding;

import app.camera.ui.TextSetter;
import app.notification.NotificationQueue;
import app.usb.CameraStatsListener;
import pl.seltavan.MainActivity;
import pl.seltavan.R;

/**
 * Shows per-second frame stats when frame debugging is on, and flags skipped frames.
 */
public final class StatsListener implements CameraStatsListener {
    public final MainActivity activity;

    public StatsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoMode(int renderedFramesPerSecond, int fps, int maxFps, int skippedFramesPerSecond, double renderedTimePerSecond) {
        MainActivity mainActivity = this.activity;
        int flag = MainActivity.DEFAULT_FLAG;
        if (mainActivity.getSettingsHelper().isDebugFramesEnabled()) {
            // Skipped share of all frames, truncated by integer division: rendered 27 and skipped
            // 3 give 3*100/30 = 10.
            int skippedPercent = skippedFramesPerSecond * 100 / (renderedFramesPerSecond + skippedFramesPerSecond);
            String string = mainActivity.getString(R.string.stats_line, Integer.valueOf(renderedFramesPerSecond), Integer.valueOf(fps), Integer.valueOf(maxFps), Integer.valueOf(skippedPercent));
            mainActivity.getStatsLabelHolder().setTextIfChanged(string);
        }
        // Any skipped frame schedules notification 1, whether or not the stats line is shown.
        if (skippedFramesPerSecond > 0) {
            NotificationQueue.INSTANCE.schedule(1);
        }
    }
}
