/*
 * Fades the cursor up while the picker is over a node and back down on exit. On enter, the running
 * fade is stopped first, then the cursor is enabled and brought to full opacity in 0.1. A missing
 * controller or a cursor that is not a CursorNode is ignored.
 */
package app.feedback

import com.samsungxr.SXREventListeners
import com.samsungxr.SXRNode
import com.samsungxr.SXRPicker
import pl.seltavan.vr.VRMain

class HoverListener(private val main: VRMain) : SXREventListeners.TouchEvents() {

    override fun onEnter(sceneObject: SXRNode, picker: SXRPicker.SXRPickedObject) {
        val cursor = main.cursorController?.cursor
        if (cursor is CursorNode) {
            cursor.fadeAnimation?.let { cursor.sxrContext.animationEngine.stop(it) }
            cursor.setEnable(true)
            cursor.fadeAnimation = cursor.fade(1.0f, 0.1f, null)
        }
    }

    override fun onExit(sceneObject: SXRNode, picker: SXRPicker.SXRPickedObject) {
        val cursor = main.cursorController?.cursor
        if (cursor is CursorNode) {
            cursor.fadeIn()
        }
    }
}
