/*
 * Cursor node using the CursorShader material, drawn without depth test or lighting at rendering
 * order 4010; hoverAnimation starts null.
 */
package app.feedback

import com.samsungxr.SXRContext
import com.samsungxr.SXRMaterial
import com.samsungxr.animation.SXRAnimation
import pl.seltavan.vr.CursorShader

class CursorNode(context: SXRContext) : FadingNode(context) {

    @JvmField var hoverAnimation: SXRAnimation? = null

    init {
        renderData.material = SXRMaterial(context, CursorShader.ID)
        renderData.setDepthTest(false)
        renderData.renderingOrder = 4010
        renderData.disableLight()
    }
}
