/*
 * Reads and writes one UVC control through a converter that maps raw values to a number type T and
 * back. Each property getter calls getValue with its request code on every read and keeps no copy.
 * validate collects the requested values and hands them to a caller's predicate, turning any
 * failure into false. initDefaults logs the control's value range, and listeners go straight onto
 * the control's own list.
 */
package tuning

import app.analytics.AnalyticsLogger
import app.analytics.SelectorEventLogger
import app.analytics.UvcErrorLogger
import timber.log.Timber
import pl.seltavan.jni.ControlChangeListener
import pl.seltavan.jni.UVCException
import uvc.Converter
import pl.seltavan.jni.UvcControl

/**
 * UVC control with methods that take care of decoding the information from
 * the `UVC_GET_` requests and keep the values exposed by the camera in a
 * type-safe way.
 *
 * Request codes: 129 GET_CUR, 130 GET_MIN, 131 GET_MAX, 132 GET_RES, 135 GET_DEF.
 *
 * @param control UVC descriptor the control refers to
 */
class ControlAccessor<T : Number>(
  control: UvcControl,
  val converter: Converter<T>
) {
  val control: UvcControl

  fun addListener(listener: pl.seltavan.jni.ControlChangeListener) {
    (this.control as UvcControl).listeners.add(listener)
  }

  val current: T
    get() = converter.decode((this.control as UvcControl).getValue(129))

  val default: T
    get() = converter.decode((this.control as UvcControl).getValue(135))

  val max: T
    get() = converter.decode((this.control as UvcControl).getValue(131))

  val min: T
    get() = converter.decode((this.control as UvcControl).getValue(130))

  val step: T
    get() = converter.decode((this.control as UvcControl).getValue(132))

  /**
   * Queries the codes in getTypes in order, so the predicate's list lines up with them; for
   * example [130, 131] gives [min, max]. An unknown code throws IllegalArgumentException, which
   * the generic catch turns into false.
   */
  fun validate(getTypes: IntArray, customValidator: (List<T>) -> Boolean): Boolean {
    var arg = 0
    return try {
      val args = ArrayList<T>(getTypes.size)
      for (element in getTypes) {
        // Recorded before the query so that a failing read can be named in the error log.
        arg = element
        args.add(
            when (arg) {
              135 -> default
              129 -> current
              130 -> min
              131 -> max
              132 -> step
              else -> throw IllegalArgumentException("Tried to query $arg argument")
            }
        )
      }
      customValidator(args)
    } catch (e: UVCException) {
      Timber.w(e)
      val name =
          when (arg) {
            135 -> "UVC_GET_DEF"
            129 -> "UVC_GET_CUR"
            130 -> "UVC_GET_MIN"
            131 -> "UVC_GET_MAX"
            132 -> "UVC_GET_RES"
            else -> "unknown"
          }
      // Errors with code -4 are only logged locally and are not sent to analytics.
      if (e.errorCode != -4) {
        AnalyticsLogger.logEventWith("unit_control_error", UvcErrorLogger(control, name, e))
      }
      false
    } catch (e: Exception) {
      Timber.e(e)
      false
    }
  }

  fun initDefaults() {
    // A control whose resolution request fails is stepped by 1.
    val stepSize = try {
      step.toInt()
    } catch (ignore: UVCException) {
      1
    }
    // For example, min 0, max 10 and step 2 give 0, 2, 4, 6, 8, 10.
    val program = IntRange(min.toInt(), max.toInt()) step stepSize
    AnalyticsLogger.logEventWith("unit_control", SelectorEventLogger(control, program))
  }

  fun removeListener(listener: ControlChangeListener) {
    (this.control as UvcControl).listeners.remove(listener)
  }

  fun setValue(value: T) {
    this.control.setValue(converter.encode(value))
  }

  init {
    this.control = control
  }
}
