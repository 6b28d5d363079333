package stubs.usbcamera;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.seltavan.jni.FrameBuffer;

/**
 * Stand-in for the native side of pl.seltavan.jni.FrameBuffer (library "nextcamera"): the latest
 * frame of a synthetic-camera stream as bytes or decoded into a bitmap. The texture uploads stay
 * no-ops: there is no GL here.
 */
@Implements(FrameBuffer.class)
public class ShadowFrameBuffer {
    /** The stream whose frames this buffer carries. */
    ShadowVideoStream.Stream stream;

    @Implementation
    protected byte[] toArray(long ptr) {
        return stream.frame.clone();
    }

    /** Decodes the frame (JPEG, or YUY2 as BT.601) into the bitmap; false if it does not decode. */
    @Implementation
    protected boolean toBitmap(long ptr, Bitmap bitmap, int conversion) {
        byte[] frame = stream.frame;
        int width = stream.width, height = stream.height;
        int[] argb = new int[width * height];
        if (stream.mjpeg) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(frame));
                if (image == null) return false;
                image.getRGB(0, 0, width, height, argb, 0, width);
            } catch (IOException e) {
                return false;
            }
        } else {
            for (int i = 0; i < argb.length; i++) {
                int pair = i & ~1;
                int y = (frame[2 * i] & 0xff) - 16, u = (frame[2 * pair + 1] & 0xff) - 128, v = (frame[2 * pair + 3] & 0xff) - 128;
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                argb[i] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        bitmap.setPixels(argb, 0, width, 0, 0, Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
        return true;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
