/*
 * Base class holding a native pointer in nPtr; subclasses free it in destroy.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

public abstract class NativeObject {

    @Keep
    public long nPtr;

    public abstract void destroy();
}
