/*
 * Read-only holder of a camera terminal's control bitmap, terminal ID and focal length values,
 * kept by @Keep during shrinking. toString shows only the terminal ID, so terminal 2 prints as
 * CameraTerminal{2}.
 */
package pl.seltavan.jni

import androidx.annotation.Keep
import com.google.common.base.MoreObjects

@Keep
class CameraTerminal {
    var bmControls: Int = 0
        private set

    var bTerminalID: Byte = 0
        private set

    var wObjectiveFocalLengthMin: Int = 0
        private set

    var wOcularFocalLength: Int = 0
        private set

    var wObjectiveFocalLengthMax: Int = 0
        private set


    override fun toString(): String {
        val helper = MoreObjects.toStringHelper(this)
        helper.addValue(bTerminalID)
        return helper.toString()
    }
}
