/*
 * Groups the views of one control screen into typed final fields, so callers reach each view
 * directly instead of looking it up; every field is set once in the constructor and nothing here
 * reads or changes them afterwards.
 */
package camera;

import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

public final class CameraControls {
    public final FrameLayout root;
    public final ImageButton galleryButton;
    public final RecModeButton recModeButton;
    public final ConstraintLayout topBar;
    public final ConstraintLayout bottomBar;
    public final ShutterButton shutterButton;
    public final ImageView previewImage;
    public final Chronometer timer;
    public final ImageButton settingsButton;

    /**
     * Parameters map to fields by position, not by name: topRow becomes topBar, mainRow becomes
     * bottomBar, previewDisp becomes previewImage and stopwatch becomes timer.
     */
    public CameraControls(FrameLayout frameLayout, ImageButton galleryButton, RecModeButton recModeButton, ConstraintLayout topRow, ConstraintLayout mainRow, ShutterButton shutterButton, ImageButton switchCameraButton, ImageView previewDisp, Chronometer stopwatch, ImageButton settingsButton) {
        this.root = frameLayout;
        this.galleryButton = galleryButton;
        this.recModeButton = recModeButton;
        this.topBar = topRow;
        this.bottomBar = mainRow;
        this.shutterButton = shutterButton;
        this.previewImage = previewDisp;
        this.timer = stopwatch;
        this.settingsButton = settingsButton;
    }
}
