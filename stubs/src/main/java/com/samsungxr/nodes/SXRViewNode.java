/*
 * Stand-in for the Samsung XR engine's view node (com.samsungxr, no renderer here): inflates an
 * Android layout into the activity's hidden view host (where the engine would draw it into a
 * texture), so that its views take clicks, then calls onInitView, and onStartRendering once laid out.
 */
package com.samsungxr.nodes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsungxr.IViewEvents;
import com.samsungxr.SXRActivity;
import com.samsungxr.SXRContext;
import com.samsungxr.SXRNode;

public class SXRViewNode extends SXRNode {
    public SXRViewNode(SXRContext context, int layout, IViewEvents events) {
        super(context, 1, 1);
        SXRActivity activity = context.getActivity();
        // SXRActivity.setMain made the host, the first child of the content view
        ViewGroup host = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View view = LayoutInflater.from(activity).inflate(layout, host, false);
        host.addView(view);
        events.onInitView(this, view);
        view.post(() -> events.onStartRendering(this, view));
    }
}
