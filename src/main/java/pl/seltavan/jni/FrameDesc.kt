/*
 * Describes one frame size within its parent FormatDesc: dimensions, bit rates, buffer size and
 * frame interval settings, all read-only outside the class. Identity is the pair of parent format
 * and frameIndex, and frameIndex is the only publicly writable field.
 */
package pl.seltavan.jni

import androidx.annotation.Keep
import com.google.common.base.MoreObjects
import app.util.FpsFormatter
import java.util.Objects

@Keep
class FrameDesc(val formatDesc: FormatDesc) {
  companion object {
    const val CAPS_STILL_IMAGE_SUPPORTED = 0x01
    const val CAPS_FIXED_FRAME_RATE = 0x02
  }

  var frameIndex: Byte = 0

  // general
  internal var capabilities: Int = 0
    private set

  var vsType: Int = 0
    private set

  var width: Int = 0
    private set

  var height: Int = 0
    private set

  internal var minBitRate: Int = 0
    private set

  internal var maxBitRate: Int = 0
    private set

  internal var maxVideoFrameBufferSize: Int = 0
    private set

  internal var defaultFrameInterval: Int = 0
    private set

  internal var bytesPerLine: Int = 0
    private set

  private var minFrameInterval: Int = 0

  private var maxFrameInterval: Int = 0

  private var frameIntervalStep: Int = 0

  private var frameIntervalType: Int = 0

  private val intervals: IntArray

  init {
    intervals = IntArray(0)
  }

  // without discrete intervals only the minimum interval is reported
  internal fun getIntervals(): IntArray {
    // A positive frameIntervalType returns the internal array itself, not a copy.
    return if (frameIntervalType > 0) intervals else intArrayOf(minFrameInterval)
  }

  /**
   * Shows the size without a name, plus FpsFormatter's text for defaultFrameInterval, as in
   * FrameDesc{640x480, fps=…}.
   */
  override fun toString(): String {
    val helper = MoreObjects.toStringHelper(this)
    helper.addValue("${width}x$height")
    helper.add("fps", FpsFormatter.formatFps(defaultFrameInterval))
    return helper.toString()
  }

  override fun equals(other: Any?): Boolean {
    // Parent formats compare by formatIndex only, so frames with equal frameIndex under two
    // formats sharing a formatIndex are equal.
    return if (other === this) true else other is FrameDesc && formatDesc == other.formatDesc && frameIndex == other.frameIndex
  }

  override fun hashCode(): Int {
    return Objects.hash(formatDesc.hashCode(), frameIndex)
  }

  // ------------- capabilities -------------
  fun hasCapabilities(capabilities: Int): Boolean {
    // True if any requested bit is set. With capabilities 0x03, CAPS_FIXED_FRAME_RATE (0x02) gives
    // true, 0x04 gives false, and 0 always gives false.
    return this.capabilities and capabilities != 0
  }

}
