/*
 * Declares a callback that receives one of five control change kinds with a raw byte payload.
 */
package pl.seltavan.jni

interface ControlListener {
    enum class ControlChange {
        CHANGE_CONTROL_VALUE,
        CHANGE_CONTROL_INFO,
        CHANGE_CONTROL_FAILURE,
        CHANGE_CONTROL_MIN,
        CHANGE_CONTROL_MAX
    }

    fun onControlChange(change: ControlChange, data: ByteArray)
}
