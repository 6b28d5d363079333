/*
 * Wraps a native frame buffer, passing its nPtr to native code for every operation. The frame can
 * be uploaded into one, two or three GL texture ids, into an RGB texture with a vertical-flip
 * argument, or into a Y8 texture. It can also be copied into a Bitmap or returned as a byte array.
 * destroy does nothing in this class.
 */
package pl.seltavan.jni;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public class FrameBuffer extends NativeObject {

    /**
     * Set and read only on the Java side; no native call looks at it.
     */
    private boolean stillImage = false;

    private native void uploadToTex(long nPtr, int texture0);
    private native void uploadToTex(long nPtr, int texture0, int texture1);
    private native void uploadToTex(long nPtr, int texture0, int texture1, int texture2);
    private native void uploadRGBToTex(long nPtr, int res, int flipV);
    private native void uploadY8ToTexture(long nPtr, int res);
    /**
     * Returns the native success result of converting into the given Bitmap.
     */
    private native boolean toBitmap(long nPtr, Bitmap bitmap, int conversion);
    private native byte[] toArray(long nPtr);

    @Override
    public void destroy() {
    }

    public byte[] toArray() {
        return toArray(nPtr);
    }

    public boolean toBitmap(Bitmap bitmap, int conversion) {
        return toBitmap(nPtr, bitmap, conversion);
    }

    public void uploadToTextures(int texture0) {
        uploadToTex(nPtr, texture0);
    }

    public void uploadToTextures(int texture0, int texture1) {
        uploadToTex(nPtr, texture0, texture1);
    }

    public void uploadToTextures(int texture0, int texture1, int texture2) {
        uploadToTex(nPtr, texture0, texture1, texture2);
    }

    public void uploadRGBToTexture(int tex, int flipV) {
        uploadRGBToTex(nPtr, tex, flipV);
    }

    public boolean isStillImage() {
        return stillImage;
    }

    public void setStillImage(boolean stillImage) {
        this.stillImage = stillImage;
    }

    public void uploadY8ToTexture(int tex) {
        uploadY8ToTexture(nPtr, tex);
    }

    public static final int DCT_ISLOW = 0;
    public static final int DCT_IFAST = 1;
    public static final int DCT_FLOAT = 2;

}
