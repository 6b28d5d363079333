/* Stand-in for the Samsung XR engine's view node callbacks (com.samsungxr, no renderer here). */
package com.samsungxr;

import android.view.View;

import com.samsungxr.nodes.SXRViewNode;

public interface IViewEvents {
    void onInitView(SXRViewNode node, View view);

    void onStartRendering(SXRViewNode node, View view);
}
