/*
 * Forwards each float array to target. Types 0 and 1 and any unlisted type pass it directly, while
 * types 2 and 3 go through one of two TvAudioConfigureFragment helpers.
 */
package app.camera.settings;

import app.func.UnaryFunction;
import functions.ValueConsumer;
import pl.seltavan.tv.TvAudioConfigureFragment;

public final class FloatArrayConsumer implements ValueConsumer {
    public final int type;
    public final UnaryFunction target;

    public FloatArrayConsumer(UnaryFunction target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void accept(Object arg) {
        switch (type) {
            // The value must be a float array; anything else throws ClassCastException.
            case 0, 1 -> target.apply((float[]) arg);
            case 2 -> TvAudioConfigureFragment.applyFloatsFromStartSecond(target, (float[]) arg);
            case 3 -> TvAudioConfigureFragment.pushFloatsToDevice(target, (float[]) arg);
            default -> target.apply((float[]) arg);
        }
    }
}
