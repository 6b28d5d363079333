/*
 * Holds still-capture and trigger settings with private setters, and answers whether a trigger
 * button is usable. destroy does nothing.
 */
package pl.seltavan.jni

import androidx.annotation.Keep
import com.google.common.base.MoreObjects

@Keep
class VSInputHeader : NativeObject() {

    /**
     * Codes for bStillCaptureMethod. The field is a plain Int, so values outside 0–3 are not
     * rejected.
     */
    companion object {
        public const val STILL_CAPTURE_METHOD_NONE = 0
        public const val STILL_CAPTURE_METHOD_1 = 1
        public const val STILL_CAPTURE_METHOD_2 = 2
        public const val STILL_CAPTURE_METHOD_3 = 3
    }

    var bmInfo: Byte = 0
        private set

    var bStillCaptureMethod: Int = 0
        private set

    var bTriggerSupport: Int = 0
        private set

    var bTriggerUsage: Int = 0
        private set

    // holds no native resources
    override fun destroy() {
    }

    /**
     * Both fields must be nonzero, so support 1 with usage 0 gives false.
     */
    fun hasTriggerButton(): Boolean {
        return bTriggerSupport != 0 && bTriggerUsage != 0
    }

    override fun toString(): String {
        val helper = MoreObjects.toStringHelper(this)
        // The byte is sign-extended before hex formatting, so -1 prints as ffffffff while 5 prints
        // as 5.
        helper.add("bmInfo", Integer.toHexString(bmInfo.toInt()))
        helper.add("bStillCaptureMethod", bStillCaptureMethod)
        helper.add("bTriggerSupport", bTriggerSupport)
        helper.add("bTriggerUsage", bTriggerUsage)
        return helper.toString()
    }

}
