package stubs.media;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Robolectric's MediaCodec with the one call it lacks here: createInputSurface, the surface an
 * encoder takes its frames from (a plain surface: the GPU that draws into it is not rebuilt).
 */
@Implements(MediaCodec.class)
public class ShadowEncoderSurface extends ShadowMediaCodec {

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(false));
    }
}
