/*
 * Fills three roles depending on which interface method is called. a() runs a query and hands the
 * cursor to a kind-1 CursorTask to build the metrics result. c() refreshes the frame, frame-rate
 * and MJPEG preferences from a device config. d() creates a still capture for an emitter. The four
 * slots hold different types in each role.
 */
package j2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceCategory;

import app.camera.settings.DeviceConfig;
import app.camera.settings.FormatFrameSelection;
import app.camera.settings.VideoPreferenceFragment;
import app.capture.OutputTarget;
import app.capture.StillCapture;
import app.capture.StoragePath;

import java.util.Map;
import java.util.Objects;

import pl.seltavan.config.prefs.FPSPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.VideoDevice;

public final class FormatTask
        implements s_2.a_2, w7.e_2, u7.s_2 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Used for a() and c(); values must be given in the slot order those methods cast.
     */
    public FormatTask(Object first, Object second, Object third, Object fourth) {
        this.first = first; this.second = second; this.third = third; this.fourth = fourth;
    }

    @Override public Object a(Object o){
        final s_2 eventStore = (s_2) this.first;
        String query = (String) this.second;
        Map dropped = (Map) this.third;
        g2.a_2.a_3 aBuilder = (g2.a_2.a_3) this.fourth;
        SQLiteDatabase database = (SQLiteDatabase) o;
        Objects.requireNonNull(eventStore);
        // The query from the second slot runs with no bind arguments, and s_2.G is given the
        // cursor together with the mapper.
        Cursor cursor = database.rawQuery(query, new String[0]);
        CursorTask mapper = new CursorTask(eventStore, dropped, aBuilder, 1);
        return (g2.a_2) s_2.G(cursor, mapper);
    }

    @Override public void c(Object o){
        // rebuild the frame list and FPS entries for the selected format
        FormatDesc[] formats = (FormatDesc[]) this.first;
        final FrameListPreference frameListPreference = (FrameListPreference) this.second;
        FPSPreference fpsPreference = (FPSPreference) this.third;
        VideoPreferenceFragment fragment = (VideoPreferenceFragment) this.fourth;
        DeviceConfig config = (DeviceConfig) o;
            int value = VideoPreferenceFragment.defaultValue;
            ga.u_2.k(frameListPreference, "$frameListPreference");
            ga.u_2.k(fragment, "this$0");
            // The selection found for config.streamKey drives both the FPS entries, taken from its
            // frame's intervals and default interval, and the value passed to the MJPEG category.
            final FormatFrameSelection selection = FormatFrameSelection.select(formats, config.streamKey);
            frameListPreference.setFormats(formats);
            // Either a null FPS preference or a missing category is simply skipped.
            if (fpsPreference != null) {
                fpsPreference.setEntries(w8.c_2.L(selection.frame.getIntervals$nExtCamera_1_79_daydreamRelease()),
                        selection.frame.getDefaultFrameInterval$nExtCamera_1_79_daydreamRelease());
            }
            PreferenceCategory mjpegCategory = (PreferenceCategory) fragment.findPreference("pref_mjpeg_options");
            if (mjpegCategory != null) {
                mjpegCategory.V(fragment.isMjpegSupported(selection));
            }
    }

    @Override public void d(u7.q_2 emitter){
        Context context = (Context)  this.first;
        StoragePath storagePath = (StoragePath) this.third;
        String filename = (String) this.second;
        VideoDevice device = (VideoDevice) this.fourth;
        ga.u_2.k(context, "$context");
        ga.u_2.k(storagePath, "$storagePath");
        ga.u_2.k(filename, "$filename");
        ga.u_2.k(device, "$videoDevice");
            // Builds the output target with 1 as its last argument, then pairs it with the device
            // in a still capture that is passed to the emitter's a.
            OutputTarget outputTarget = OutputTarget.factory.create(context, storagePath, filename, 1);
            StillCapture stillCapture = StillCapture.factory.create(device, outputTarget);
            ((f8.b_2.a_2) emitter).a(stillCapture);
    }

    /**
     * Parameter order differs from slot order: filename goes to second and storagePath to third,
     * matching the casts in d().
     */
    public FormatTask(Context context, StoragePath storagePath, String filename, VideoDevice device) {
        first = context;
        third = storagePath;
        second = filename;
        fourth = device;
    }
}
