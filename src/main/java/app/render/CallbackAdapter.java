/*
 * Routes one callback to a GlRenderer chosen by kind: kind 0 treats the value as a ColorLut to
 * install, any other kind as a Throwable for host.errors.
 */
package app.render;

import lut.ColorLut;

public final class CallbackAdapter implements h7.d_2 {
    public final int kind;
    public final GlRenderer owner;

    public CallbackAdapter(GlRenderer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // h7.d_2
    public final void d(Object obj) {
        switch (this.kind) {
            case 0:
                this.owner.setLut((ColorLut) obj);
                return;
            default:
                this.owner.host.errors.b((Throwable) obj);
                return;
        }
    }
}
