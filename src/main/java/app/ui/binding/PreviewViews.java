/*
 * Holds a preview screen's RelativeLayout root, SurfaceView, overlay view, and two text views for
 * status and hint. Every field is final and assigned once in the constructor.
 */
package app.ui.binding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class PreviewViews {

	@NonNull
	public final RelativeLayout root;
	@NonNull
	public final TextView statusText;
	@NonNull
	public final View overlay;
	@NonNull
	public final TextView hintText;
	@NonNull
	public final SurfaceView surfaceView;

	public PreviewViews(@NonNull RelativeLayout root, @NonNull TextView statusText, @NonNull View overlay, @NonNull TextView hintText, @NonNull SurfaceView surfaceView) {
		this.root = root;
		this.statusText = statusText;
		this.overlay = overlay;
		this.hintText = hintText;
		this.surfaceView = surfaceView;
	}

}
