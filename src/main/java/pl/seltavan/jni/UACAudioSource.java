/*
 * Native-backed source listing its formats; destroy passes nPtr to the static native overload.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

@Keep
public class UACAudioSource extends NativeObject {

    private static native void destroy(long nPtr);

    public UACAudioFormat[] formats;

    @Override
    public void destroy() {
        destroy(nPtr);
    }
}
