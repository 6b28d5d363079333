/*
 * Passes each value, cast to a float array, straight to target; the stored type is never read.
 */
package app.camera.settings;

import app.func.UnaryFunction;
import functions.ValueConsumer;

public final class WaveformConsumer implements ValueConsumer {
    public final int type;
    public final UnaryFunction target;

    public WaveformConsumer(UnaryFunction target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void accept(Object arg) {
        this.target.apply((float[]) arg);
    }
}
