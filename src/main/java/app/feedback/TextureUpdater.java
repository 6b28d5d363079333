/*
 * Per-frame listener that latches the newest image from a SurfaceTexture into its GL texture, so
 * the texture keeps up with the producer once per rendered frame.
 */
package app.feedback;

import android.graphics.SurfaceTexture;

import com.samsungxr.SXRDrawFrameListener;

import kotlin.jvm.internal.Intrinsics;

public final class TextureUpdater implements SXRDrawFrameListener {
    public final SurfaceTexture surfaceTexture;

    public TextureUpdater(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override // com.samsungxr.SXRDrawFrameListener
    public final void onDrawFrame(float frameTime) {
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        Intrinsics.checkNotNullParameter(surfaceTexture, "$surfaceTex");
        surfaceTexture.updateTexImage();
    }
}
