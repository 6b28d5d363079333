/*
 * Parsed color LUT with optional 1D and 3D tables; its Builder defaults the domain to 0..1 per
 * channel.
 */
package lut

data class ColorLUT(val title: String?, val lut1D: ResizableBuffer?, val lut3D: ResizableBuffer?) {

  class Builder {
    var title: String? = null
    var lut1D: ResizableBuffer? = null
    var lut3D: ResizableBuffer? = null
    var domainMin: FloatArray = floatArrayOf(0f, 0f, 0f)
    var domainMax: FloatArray = floatArrayOf(1f, 1f, 1f)
  }
}
