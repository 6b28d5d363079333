package app.vr;

import android.graphics.SurfaceTexture;

import com.samsungxr.SXRDrawFrameListener;

/**
 * Updates the surface texture with its latest image on every drawn frame.
 */
public final class SurfaceTextureFrameListener implements SXRDrawFrameListener {
    public final SurfaceTexture surfaceTex;

    public SurfaceTextureFrameListener(SurfaceTexture surfaceTex) {
        this.surfaceTex = surfaceTex;
    }

    @Override
    public final void onDrawFrame(float frameTime) {
        var st = this.surfaceTex;
        // updateTexImage must run on the thread owning the texture's GL context, hence the
        // per-frame draw callback.
        st.updateTexImage();
    }
}
