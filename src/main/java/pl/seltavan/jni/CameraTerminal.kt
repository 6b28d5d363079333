package pl.seltavan.jni

import androidx.annotation.Keep
import m4.d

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
        val helper = d.b(this)
        helper.e(bTerminalID)
        return helper.toString()
    }
}
