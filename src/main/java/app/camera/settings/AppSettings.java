/*
 * Wraps the app's default SharedPreferences and turns stored strings and flags into the typed
 * values and small integer codes that the rest of the app reads, falling back to a default for
 * unknown or missing values. Several getters combine the stored flag with a runtime check such as
 * the API level, a granted permission, a system feature or an app-op, so the flag reads as off
 * while that check fails. Setters write through an editor and call apply, and change listeners
 * register on the same prefs instance.
 */
package app.camera.settings;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Objects;

import app.camera.ui.CaptureMode;
import app.capture.MediaStoreUtils;
import app.capture.StoragePath;
import app.render.QuadRenderer;
import permission.PermissionHelper;
import util.EnumOrdinals;

public final class AppSettings {
    /**
     * Default relative directory for both photos and videos, placed under the DCIM directory name.
     */
    public static final String DEFAULT_RECORD_PATH = Environment.DIRECTORY_DCIM + "/nExt Camera";

    public final SharedPreferences prefs;
    public final Context context;

    public AppSettings(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean canUsePictureInPicture() {
        // The service is fetched on every API level, but the && stops checkOpNoThrow from running
        // below Android O. The result is true only when the app-op mode is MODE_ALLOWED, so
        // ignored, errored or default modes all read as false.
        final var app_ops_manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && app_ops_manager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public int getAttachAction() {
        var action = prefs.getString("pref_attach_action", "default");
        // Unknown values, including the default "default", map to 1; for example "start_vr" yields
        // 3.
        return switch (action) {
            case "start_fullscreen" -> 2;
            case "start_vr" -> 3;
            case "start_bg" -> 4;
            default -> 1;
        };
    }

    public int getAudioPerformanceMode() {
        var mode = prefs.getString("pref_audio_performance_mode", "none");
        // Only "low-latency" yields 12; "none" and any other string yield 10.
        return switch (mode) {
            case "low-latency" -> 12;
            default -> 10;
        };
    }

    public float getAudioVolume() {
        return prefs.getFloat("pref_audio_volume", 0.f);
    }

    public int getDetachAction() {
        var action = prefs.getString("pref_detach_action", "disabled");

        // Only "exit_app" yields 2; the default "disabled" and anything else yield 1.
        return switch (action) {
            case "exit_app" -> 2;
            default -> 1;
        };
    }

    public QuadRenderer.CropMode getGridType() {
        var crop = prefs.getString("pref_grid_type", "none");
        return switch(crop) {
            case "thirds" -> QuadRenderer.CropMode.RuleOfThirds;
            default -> QuadRenderer.CropMode.None;
        };
    }

    public CaptureMode getRecordMode() {
        final var mode = prefs.getString("pref_rec_mode", "video");

        return switch(mode) {
            case "still" -> CaptureMode.STILL;
            default -> CaptureMode.VIDEO;
        };
    }

    public String getRelativePath(int type) {
        // Type 0 is rejected with a NullPointerException, and the exception also reaches callers
        // of getStorageLocation.
        if (type == 0) {
            throw new NullPointerException();
        }
        // 1 selects the photo path, any other type the video path
        if (type - 1 != 0) {
            return prefs.getString("pref_relative_video_path", DEFAULT_RECORD_PATH);
        }
        return prefs.getString("pref_relative_photo_path", DEFAULT_RECORD_PATH);
    }

    public StoragePath getStorageLocation(int type) {
        final var volumePath = prefs.getString("pref_volume_path", null);
        // Without a stored volume path, the base is the storage directory from MediaStoreUtils; a
        // stored path is used as given.
        final var base = volumePath == null ? MediaStoreUtils.getStorageDirectory(context) : new File(volumePath);
        final var relativePath = getRelativePath(type);

        return new StoragePath(base, relativePath);
    }

    public int getVrMode() {
        var mode = prefs.getString("pref_vr_mode", "theater");
        return switch (mode) {
            case "fixed" -> 2;
            default -> 1;
        };
    }

    public VideoCodec getVideoCodec() {
        final var value = prefs.getString("pref_video_codec", "video/avc");
        // Matches the stored MIME string against each codec's MIME type in turn. A string that no
        // codec reports falls back to H264, so a stale value never fails here.
        for (final var codec : VideoCodec.values()) {
            if (Objects.equals(codec.getMimeType(), value)) {
                return codec;
            }
        }
        return VideoCodec.H264;
    }

    public boolean hasPipFeature() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public boolean isAnalyticsEnabled() {
        return prefs.getBoolean("pref_analytics", true);
    }

    public boolean isAudioLoopbackEnabled() {
        return PermissionHelper.isGranted(context, Manifest.permission.RECORD_AUDIO)
                && prefs.getBoolean("pref_audio_loopback_enabled", false);
    }

    public boolean isAutoRecordEnabled() {
        // From Android Q on, the storage permission is not checked and only the stored flag
        // counts; below Q both the permission and the flag are needed.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionHelper.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                && prefs.getBoolean("pref_record_auto", false);
    }

    /**
     * Seconds the TV overlay stays up; below 10 the TV overlay does not restart its hide timer
     * when the service binds.
     */
    public int getOverlayTimer() {
        return prefs.getInt("pref_overlay_timer", 10);
    }

    /**
     * The activity result of the last capture request; RESULT_CANCELED (0) keeps the TV overlay up.
     */
    public int getResultRecord() {
        return prefs.getInt("pref_result_record", android.app.Activity.RESULT_OK);
    }

    public boolean isDebugFramesEnabled() {
        return prefs.getBoolean("pref_debug_frames", false);
    }

    public boolean isPipEnabled() {
        // Checked in order: device feature, then app-op, then stored flag; the result is false if
        // any of them fails.
        return hasPipFeature()
                && canUsePictureInPicture()
                && prefs.getBoolean("pref_picture_in_picture", false);
    }

    public boolean isPrimaryAudioEnabled() {
        // Defaults to on when never stored, but reads false whenever RECORD_AUDIO is not granted.
        return PermissionHelper.isGranted(context, Manifest.permission.RECORD_AUDIO)
                && prefs.getBoolean("pref_primary_audio_enabled", true);
    }

    public boolean isRecordAudioEnabled() {
        return PermissionHelper.isGranted(context, Manifest.permission.RECORD_AUDIO)
                && prefs.getBoolean("pref_record_audio_enabled", false);
    }

    public boolean isSecondaryAudioEnabled() {
        // Unlike the other audio flags, this one makes no permission check.
        return prefs.getBoolean("pref_secondary_audio_enabled", false);
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void setRecordMode(CaptureMode mode) {
        final var editor = prefs.edit();
        // A null mode makes the enum switch throw NullPointerException before anything is written.
        switch (mode) {
            case VIDEO -> editor.putString("pref_rec_mode", "video");
            case STILL -> editor.putString("pref_rec_mode", "still");
        }
        editor.apply();
    }

    public void setRelativePath(String path) {
        // The branch depends on EnumOrdinals.ordinalOf(2), not on the path argument. Ordinal 0
        // writes the photo key, 1 writes the video key, and any other ordinal writes nothing.
        switch (EnumOrdinals.ordinalOf(2)) {
            case 0 ->
                    prefs.edit().putString("pref_relative_photo_path", path).apply();
            case 1 ->
                    prefs.edit().putString("pref_relative_video_path", path).apply();
        }
    }

    public void setScopeWaveformEnabled(boolean enabled) {
        prefs.edit()
                .putBoolean("pref_scope_waveform_enabled", enabled)
                .apply();
    }
}
