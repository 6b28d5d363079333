/*
 * Reads and writes the camera app's user settings in one SharedPreferences file, and turns stored
 * strings into the int codes, enums and objects that other code uses. Several getters combine a
 * stored switch with a runtime check: a granted permission, the API level or the
 * picture-in-picture app-op. Such a setting reads as on only when the device also allows it.
 * Setters write through an editor and call apply. Besides the context and the preferences handle,
 * instances keep no state.
 */
package app.camera.settings;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Objects;

import app.camera.MediaStoreUtils;
import app.camera.StoragePath;
import app.checks.Checks;
import app.permissions.PermissionUtil;
import pl.seltavan.config.VideoCodec;
import pl.seltavan.visuals.RecMode;
import solver.RecordModeUtil;

public class AppPreferences {
    /**
     * This folder, under the DCIM directory, is the fallback for both the photo path and the video
     * path when no path is stored.
     */
    public static final String DEFAULT_SAVE_DIR = androidx.activity.b_2.a(new StringBuilder(), Environment.DIRECTORY_DCIM,
            "/nExt Camera");
    public final Context context;
    public final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        this.prefs = context.getSharedPreferences(androidx.preference.e_2.b(context), 0);
    }

    public int getVrMode() {
        // The hash check only narrows the candidates and equals decides, so "fixed" yields 2. The
        // default "theater", or any other stored text, yields 1.
        String string = this.prefs.getString("pref_vr_mode", "theater");
        char c9 = 65535;
        int hashCode = string.hashCode();
        if (hashCode != -1350043631) {
            if (hashCode == 97445748 && string.equals("fixed")) {
                c9 = 0;
            }
        } else if (string.equals("theater")) {
            c9 = 1;
        }
        if (c9 != 0) {
            return 1;
        }
        return 2;
    }

    public int getAttachAction() {
        // The three start actions map to 4, 3 and 2. The default "default" and any unknown text
        // map to 1.
        String string = this.prefs.getString("pref_attach_action", "default");
        Objects.requireNonNull(string);
        switch (string) {
            case "start_bg":
                return 4;
            case "start_vr":
                return 3;
            case "start_fullscreen":
                return 2;
            default:
                return 1;
        }
    }

    public int getDetachAction() {
        // Only "exit_app" gives 2; the default "disabled" and anything else give 1.
        String string = this.prefs.getString("pref_detach_action", "disabled");
        Objects.requireNonNull(string);
        if (!Checks.areEqual(string, "exit_app")) {
            return 1;
        }
        return 2;
    }

    public void setRecordMode(RecMode recMode) {
        // Ordinal 0 stores "video" and ordinal 1 stores "still". Any other ordinal writes nothing,
        // yet apply still runs on the unchanged editor.
        SharedPreferences.Editor editor = this.prefs.edit();
        int ordinal = recMode.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                editor.putString("pref_rec_mode", "still");
            }
        } else {
            editor.putString("pref_rec_mode", "video");
        }
        editor.apply();
    }

    public RecMode getRecordMode() {
        // Anything other than "still", including a missing key, reads back as VIDEO.
        String string = this.prefs.getString("pref_rec_mode", "video");
        Objects.requireNonNull(string);
        if (Checks.areEqual(string, "still")) {
            return RecMode.STILL;
        }
        return RecMode.VIDEO;
    }

    public void setSavePath(String str, int type) {
        // Ordinal 0 selects the photo key and ordinal 1 the video key; any other ordinal returns
        // without writing.
        int ordinal = RecordModeUtil.ordinal(type);
        if (ordinal != 0) {
            if (ordinal == 1) {
                this.prefs.edit().putString("pref_relative_video_path", str).apply();
                return;
            }
            return;
        }
        this.prefs.edit().putString("pref_relative_photo_path", str).apply();
    }

    public String getSavePath(int type) {
        // Every nonzero ordinal reads the video key, and an unset key yields DEFAULT_SAVE_DIR.
        if (RecordModeUtil.ordinal(type) != 0) {
            return this.prefs.getString("pref_relative_video_path", DEFAULT_SAVE_DIR);
        }
        return this.prefs.getString("pref_relative_photo_path", DEFAULT_SAVE_DIR);
    }

    public boolean isAutoRecordEnabled() {
        boolean storageGranted;
        // From API 29 the storage permission is not checked, so the stored switch alone decides
        // there. Below 29 the permission and the switch must both hold.
        if (Build.VERSION.SDK_INT >= 29 || PermissionUtil.hasPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            storageGranted = true;
        } else {
            storageGranted = false;
        }
        if (!storageGranted || !this.prefs.getBoolean("pref_record_auto", false)) {
            return false;
        }
        return true;
    }

    public boolean isAudioRecordEnabled() {
        // Both audio switches read true only while RECORD_AUDIO is granted. Revoking the
        // permission turns them off without changing the stored value.
        if (PermissionUtil.hasPermission(this.context, "android.permission.RECORD_AUDIO") && this.prefs.getBoolean("pref_record_audio_enabled", false)) {
            return true;
        }
        return false;
    }

    public boolean isAudioLoopbackEnabled() {
        if (PermissionUtil.hasPermission(this.context, "android.permission.RECORD_AUDIO") && this.prefs.getBoolean("pref_audio_loopback_enabled", false)) {
            return true;
        }
        return false;
    }

    public boolean isAnalyticsEnabled() {
        return this.prefs.getBoolean("pref_analytics", true);
    }

    public boolean isDebugFrames() {
        return this.prefs.getBoolean("pref_debug_frames", false);
    }

    public VideoCodec getVideoCodec() {
        // The stored MIME type is compared with each codec's mimeType. A stored type that no codec
        // carries returns null, so callers must handle null.
        String string = this.prefs.getString("pref_video_codec", "video/avc");
        for (VideoCodec videoCodec : VideoCodec.values()) {
            if (Checks.areEqual(videoCodec.mimeType, string)) {
                return videoCodec;
            }
        }
        return null;
    }

    public StoragePath getSaveLocation(int type) {
        // A stored volume path is used as the root when present; otherwise MediaStoreUtils
        // supplies the primary storage directory. getSavePath then adds the relative part for this
        // type.
        String string = this.prefs.getString("pref_volume_path", null);
        File primaryStorageDir = string == null ? MediaStoreUtils.primaryStorageDir(this.context) : new File(string);
        String savePath = getSavePath(type);
        return new StoragePath(primaryStorageDir, savePath);
    }

    public boolean hasPipFeature() {
        if (Build.VERSION.SDK_INT >= 26 && this.context.getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
            return true;
        }
        return false;
    }

    public boolean isPipAllowed() {
        boolean allowed;
        if (Build.VERSION.SDK_INT >= 26) {
            // Mode 0 is AppOpsManager.MODE_ALLOWED, and checkOpNoThrow returns a mode instead of
            // throwing. Any other mode counts as not allowed, and so does every API level below
            // 26.
            if (((AppOpsManager) this.context.getSystemService("appops")).checkOpNoThrow("android:picture_in_picture", android.os.Process.myUid(), this.context.getPackageName()) == 0) {
                allowed = true;
            } else {
                allowed = false;
            }
            if (allowed) {
                return true;
            }
        }
        return false;
    }

    public boolean isPipEnabled() {
        // Because of short-circuit evaluation, the system feature is checked first, then the
        // app-op, then the stored switch, so the switch alone never enables picture-in-picture.
        if (hasPipFeature() && isPipAllowed() && this.prefs.getBoolean("pref_picture_in_picture", false)) {
            return true;
        }
        return false;
    }
}
