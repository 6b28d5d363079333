/*
 * A 1x1 fade-capable node drawn with the cursor shader at rendering order 4010, without lighting
 * and with depth testing off, so geometry in front never hides it.
 */
package app.vr

import com.samsungxr.SXRContext
import com.samsungxr.SXRMaterial
import com.samsungxr.animation.SXRAnimation
import pl.seltavan.vr.CursorShader

class CursorNode(context: SXRContext) : FadeNode(context, 1f, 1f) {
    var fadeAnimation: SXRAnimation? = null

    init {
        renderData.setMaterial(SXRMaterial(context, CursorShader.ID))
        renderData.setDepthTest(false)
        renderData.setRenderingOrder(4010)
        renderData.disableLight()
    }
}
