/*
 * Callback contract: an implementer receives the kind of control change and the new value as raw
 * bytes, with five change kinds listed in the nested enum.
 */
package pl.seltavan.jni

interface ControlChangeListener {
  // 値が変化した
  fun onControlChanged(changeType: ControlChangeType, value: ByteArray)

  // パラメータの変化の種類
  enum class ControlChangeType {
    CHANGE_CONTROL_VALUE, // 設定値が変化した
    CHANGE_CONTROL_INFO, // 設定可能・不可能が変化した
    CHANGE_CONTROL_FAILURE, // パラメータエラーが発生した
    CHANGE_CONTROL_MIN, // 最小値が変更された
    CHANGE_CONTROL_MAX // 最大値が変更された
  }
}
