/*
 * Stand-in for the Samsung XR engine's input manager (com.samsungxr, no renderer or controller
 * here): the one controller is the head gaze, selected at once.
 */
package com.samsungxr.io;

import com.samsungxr.SXRContext;

public class SXRInputManager {
    public interface ICursorControllerSelectListener {
        void onCursorControllerSelected(SXRCursorController newController, SXRCursorController oldController);
    }

    private final SXRContext context;
    private SXRCursorController controller;

    public SXRInputManager(SXRContext context) {
        this.context = context;
    }

    public void selectController(ICursorControllerSelectListener listener) {
        if (controller == null) controller = new SXRCursorController(context);
        listener.onCursorControllerSelected(controller, null);
    }
}
