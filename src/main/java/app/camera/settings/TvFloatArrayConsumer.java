/*
 * Forwards each float array to target directly for type 0, through
 * TvAudioConfigureFragment.applyFloatsFromStart for type 1, and through pushFloatValues for any
 * other type.
 */
package app.camera.settings;

import app.func.UnaryFunction;
import functions.ValueConsumer;
import pl.seltavan.tv.TvAudioConfigureFragment;

public final class TvFloatArrayConsumer implements ValueConsumer {
    public final int type;
    public final UnaryFunction target;

    public TvFloatArrayConsumer(UnaryFunction target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void accept(Object arg) {
        // A value that is not a float array throws ClassCastException.
        switch (this.type) {
            case 0 -> this.target.apply((float[]) arg);
            case 1 -> TvAudioConfigureFragment.applyFloatsFromStart(this.target, (float[]) arg);
            default -> TvAudioConfigureFragment.pushFloatValues(this.target, (float[]) arg);
        }
    }
}
