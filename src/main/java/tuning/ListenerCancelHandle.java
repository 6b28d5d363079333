/*
 * Cancel handle that detaches a ChangeForwarder from its control's source when cancel is called.
 */
package tuning;

import w7.d;

public final class ListenerCancelHandle implements d {
    public final TunableControl owner;
    public final ChangeForwarder listener;

    public ListenerCancelHandle(TunableControl tunableControl, ChangeForwarder changeForwarder) {
        this.owner = tunableControl;
        this.listener = changeForwarder;
    }

    @Override
    public final void cancel() {
        TunableControl control = this.owner;
        ChangeForwarder changeForwarder = this.listener;
        ga.u_2.k(control, "this$0");
        ga.u_2.k(changeForwarder, "$listener");
        // The source is read at cancel time, so the forwarder has to have been added to that same
        // source for the removal to take effect.
        control.source.removeListener(changeForwarder);
    }
}
