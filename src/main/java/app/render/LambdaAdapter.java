/*
 * Adapter whose kind picks one of several GlVideoStreamRenderer callbacks, acting as both an
 * h7.d_2 consumer and an h7.e_2 mapper. As a mapper, kind 1 turns a DeviceConfig into a LUT
 * stream, and other kinds report a Throwable and yield n1.a_2.b. As a consumer, kind 0 applies the
 * config's flip to every renderer, kind 2 stores an n1.a_2 LUT and hands it to renderers, and
 * other kinds only report errors. The kind-1 chain builds a kind-4 adapter, which falls into the
 * default branch of a.
 */
package app.render;

import device.DeviceConfig;
import lut.ColorLut;
import lut.LutSource;
import renderer.BaseRenderer;
import util.Flags;

import java.util.ArrayList;
import java.util.Objects;

public final class LambdaAdapter implements h7.d_2, h7.e_2 {
    public final int kind;
    public final GlVideoStreamRenderer owner;

    public LambdaAdapter(GlVideoStreamRenderer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // h7.e_2
    public Object a(Object obj) {
        switch (this.kind) {
            case 1: {
                GlVideoStreamRenderer owner = this.owner;
                DeviceConfig config = (DeviceConfig) obj;
                LutSource lutSource = config.lutSource;
                e7.j_2 result;
                // Without a LutSource no load is started and the result is o7.h_2 over n1.a_2.b.
                if (lutSource == null) {
                    result = new o7.h_2<>(n1.a_2.b);
                } else {
                    e7.p_2 source = lutSource.load(owner.context).l(v7.a_2.b);
                    // Errors in the load reach the kind-4 adapter given to h, which reports them
                    // to the error listener and yields n1.a_2.b.
                    e7.p_2 mapped = new p7.i_2<>(source, b1.b_2.J).h(new LambdaAdapter(owner, 4));
                    Objects.requireNonNull(mapped);
                    // A k7.b_2 supplies its own result through a(); any other stream is wrapped in
                    // p7.n_2.
                    result = mapped instanceof k7.b_2 ? ((k7.b_2) mapped).a() : new p7.n_2<>(mapped);
                }
                return result;
            }
            default: {
                BaseRenderer base = this.owner;
                Throwable error = (Throwable) obj;
                BaseRenderer.ErrorListener listener = base.errorListener;
                // With no listener set the error is dropped, and n1.a_2.b is still returned.
                if (listener != null) {
                    listener.onError(error);
                }
                return n1.a_2.b;
            }
        }
    }

    @Override // h7.d_2
    public void d(Object obj) {
        switch (this.kind) {
            case 0: {
                GlVideoStreamRenderer owner = this.owner;
                DeviceConfig config = (DeviceConfig) obj;
                int flip = config.flip;
                owner.flip = flip;
                for (GlRenderer renderer : owner.renderers) {
                    // Both angles are recomputed for each renderer from the same flip; if
                    // Flags.isSet(flip, 2) holds but Flags.isSet(flip, 1) does not, the animator
                    // gets 180 vertically and 0 horizontally.
                    boolean vertical = Flags.isSet(flip, 2);
                    float horizontalAngle = 180.0F;
                    float verticalAngle = vertical ? 180.0F : 0.0F;
                    if (!Flags.isSet(flip, 1)) {
                        horizontalAngle = 0.0F;
                    }
                    SpriteAnimator animator = renderer.animator;
                    animator.verticalFlip.j(verticalAngle);
                    animator.horizontalFlip.j(horizontalAngle);
                }
                return;
            }
            case 2: {
                GlVideoStreamRenderer owner = this.owner;
                n1.a_2 optional = (n1.a_2) obj;
                la.a_2.c.h("Update DeviceConfig in GLVideoRenderer", new Object[0]);
                ColorLut lut;
                // An absent value clears the LUT: null is stored and passed to setLut.
                if (optional.c()) {
                    lut = (ColorLut) optional.a();
                } else {
                    lut = null;
                }
                owner.lut = lut;
                // renderers with their own LUT effect keep it
                ArrayList<GlRenderer> withoutOwnLut = new ArrayList<>();
                for (GlRenderer renderer : owner.renderers) {
                    if (!renderer.effects.containsKey("LUT")) {
                        withoutOwnLut.add(renderer);
                    }
                }
                for (GlRenderer renderer : withoutOwnLut) {
                    renderer.setLut(lut);
                }
                return;
            }
            default: {
                BaseRenderer base = this.owner;
                Throwable error = (Throwable) obj;
                BaseRenderer.ErrorListener listener = base.errorListener;
                if (listener != null) {
                    listener.onError(error);
                }
                return;
            }
        }
    }
}
