/*
 * Stand-in for the Samsung XR engine's cursor controller (com.samsungxr, no renderer here): a gaze
 * cursor, a child of the camera rig at the cursor depth straight ahead.
 */
package com.samsungxr.io;

import com.samsungxr.SXRContext;
import com.samsungxr.SXRNode;

public class SXRCursorController {
    private final SXRContext context;
    private SXRNode cursor;
    private float depth = 1;

    SXRCursorController(SXRContext context) {
        this.context = context;
    }

    public SXRContext getSXRContext() { return context; }

    public SXRNode getCursor() { return cursor; }

    public void setCursor(SXRNode cursor) {
        this.cursor = cursor;
        context.getMainScene().getMainCameraRig().addChildObject(cursor);
    }

    public void setCursorDepth(float depth) { this.depth = depth; }

    /** Puts the cursor at the current depth. */
    public void invalidate() {
        if (cursor != null) cursor.getTransform().setPosition(0, 0, -depth);
    }
}
