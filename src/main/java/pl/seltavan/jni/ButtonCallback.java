/*
 * Receives a button number and its state; @Keep keeps the method's name.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

public interface ButtonCallback {
    @Keep
    void onButtonEvent(int button, int state);
}
