/*
 * Fades the VR cursor in when the picker enters a node and out when it leaves, acting only when
 * the controller's cursor is a CursorNode.
 */
package app.vr

import com.samsungxr.SXREventListeners
import com.samsungxr.SXRNode
import com.samsungxr.SXRPicker
import pl.seltavan.vr.VRMain

class CursorHoverListener(val main: VRMain) : SXREventListeners.TouchEvents() {
    override fun onEnter(sceneObject: SXRNode, pickInfo: SXRPicker.SXRPickedObject) {
        val cursor = main.cursorController?.cursor
        if (cursor is CursorNode) {
            // Any running fade is stopped first so the fade-in does not compete with it. The new
            // animation is stored so a later fade-out can stop it.
            cursor.animation?.let {
                cursor.sxrContext.animationEngine.stop(it)
            }
            cursor.setEnable(true)
            cursor.animation = cursor.fadeTo(1f, 0.1f, null)
        }
    }

    override fun onExit(sceneObject: SXRNode, pickInfo: SXRPicker.SXRPickedObject) {
        val cursor = main.cursorController?.cursor
        if (cursor is CursorNode) {
            cursor.fadeOut(null)
        }
    }
}
