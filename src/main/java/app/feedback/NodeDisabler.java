/*
 * Disables a FadingNode and then, recursively, each NodeDisabler up its parent chain; this
 * constructor leaves parent null, so disabling stops after the single node.
 */
package app.feedback;

import com.samsungxr.SXRNode;

import kotlin.jvm.internal.Intrinsics;

public final class NodeDisabler {
    public final FadingNode node;
    public final NodeDisabler parent;

    public final void disable() {
        SXRNode node = this.node;
        NodeDisabler parent = this.parent;
        Intrinsics.checkNotNullParameter(node, "this$0");
        node.setEnable(false);
        if (parent != null) {
            parent.disable();
        }
    }

    public NodeDisabler(FadingNode fadingNode) {
        this.node = fadingNode;
        this.parent = null;
    }
}
