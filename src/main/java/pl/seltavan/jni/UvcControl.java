/*
 * Abstract UVC control holding a selector, a name and a GET_INFO capability byte. Each instance
 * adds its own listener to a list shared with other controls, and CHANGE_CONTROL_INFO events
 * through that list overwrite the byte that isAsync and toString read; finalize takes the listener
 * out again. Subclasses supply reads through getValue.
 */
package pl.seltavan.jni;

import androidx.annotation.NonNull;

import java.util.List;

import uvc.DeviceControl;

/**
 * Base control that keeps its GET_INFO capability byte up to date.
 */
public abstract class UvcControl implements DeviceControl {
    public final int selector;
    @NonNull
    public final String name;
    @NonNull
    public final List<ControlChangeListener> listeners;

    public byte info;

    public UvcControl(int selector, @NonNull String name, final byte info, @NonNull final List<ControlChangeListener> listeners) {
        this.selector = selector;
        this.name = name;
        this.info = info;
        this.listeners = listeners;
        // Field initializers run before the constructor body, so infoListener is already set here
        // even though it is declared further down.
        this.listeners.add(infoListener);
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        listeners.remove(infoListener);
    }

    public final ControlChangeListener infoListener = (type, data) ->
    {
        // Empty payloads leave info unchanged.
        if (ControlChangeListener.ControlChangeType.CHANGE_CONTROL_INFO == type && data.length > 0) info = data[0];
    };

    public abstract byte[] getValue(final int request) throws UVCException;

    public final boolean isAsync() {
        return (0x10 & info) != 0;
    }

    @NonNull
    @Override
    public final String toString() {
        // GET_INFO bits: 0x01 get, 0x02 set, 0x04 and 0x20 disabled, 0x08 autoupdate, 0x10 async
        return name + " { selector=" + selector + " isDisabled=" + ((info & 0x24) != 0)
            + " hasGet=" + ((info & 1) != 0) + " hasSet=" + ((info & 2) != 0) + " autoupdate=" + ((info & 8) != 0)
            + " async=" + isAsync() + '}';
    }
}
