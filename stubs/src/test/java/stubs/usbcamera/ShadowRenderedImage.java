package stubs.usbcamera;

import android.graphics.Bitmap;
import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * Stand-in for the GPU's output into an ImageReader (hardware, not rebuilt): Robolectric's reader
 * delivers an image for each frame posted to its surface but has no pixels for it. Here the image's
 * one RGBA plane holds what the renderer draws, the synthetic camera's latest frame (black while
 * no stream runs).
 */
@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowRenderedImage extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject
    private Image image;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage) throws Exception {
        int width = getWidth(), height = getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (ShadowVideoStream.Stream stream : ShadowVideoStream.streams.values()) {
            if (stream.width == width && stream.height == height && stream.frame.length > 0) {
                ((ShadowFrameBuffer) Shadow.extract(stream.buffer)).toBitmap(0, bitmap, 0);
            }
        }
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        bitmap.copyPixelsToBuffer(pixels);
        pixels.rewind();
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
        constructor.setAccessible(true);
        Object planes = Array.newInstance(planeClass, 1);
        Array.set(planes, 0, constructor.newInstance(image, width * 4, 4, pixels));
        return planes;
    }
}
