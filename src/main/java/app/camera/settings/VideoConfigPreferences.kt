/*
 * Reads and writes preference values for one camera, chosen by vendor and product id, through its
 * config record in the shared config database. Getters map configStream through a per-key field
 * mapper and pass a fixed per-key default. Setters map the stream through FallbackConfigMapper and
 * subscribe an updater built from the new value. On read, unlisted keys return the default, or
 * null for strings. On write, they do nothing.
 */
package app.camera.settings

import app.transport.DbMapper
import app.transport.PayloadMapper
import pl.seltavan.config.ConfigDatabase

import java.util.Objects

class VideoConfigPreferences(
  val vendorId: Int,
  val productId: Int
) : z0.e_2() {

  val configs = ConfigDatabase.getInstance().configDao()

  val changes = w7.b_2<DeviceConfig>()

  val configStream = configs.findConfig(vendorId, productId).l(v7.a_2.b)

  override fun a(key: String?, defValue: Int): Int {
    // pref_resolution and pref_format both read FORMAT_INDEX with matcher kind 0; pref_fps reads
    // FPS_INDEX with kind 1.
    return when (key) {
      "pref_resolution" -> configStream
        .f(PayloadMapper.FORMAT_INDEX)
        .h(IndexMatcher(defValue, 0))
        .e()

      "pref_format" -> configStream
        .f(PayloadMapper.FORMAT_INDEX)
        .h(IndexMatcher(defValue, 0))
        .e()

      "pref_fps" -> configStream
        .f(DbMapper.FPS_INDEX)
        .h(IndexMatcher(defValue, 1))
        .e()

      else -> defValue
    }
  }

  override fun b(key: String, defValue: String?): String? {
    // defValue is never used. Unlisted keys give null, and listed keys pass their own fixed
    // defaults instead.
    return when (key) {
      "pref_aspect_ratio" -> configStream
        .f(DbMapper.ASPECT_RATIO)
        .i("0")
        .e()

      "pref_mjpeg_decoder_quality" -> configStream
        .f(DbMapper.DECODER_QUALITY)
        .i("ISLOW")
        .e()

      "pref_mjpeg_decoder_type" -> configStream
        .f(PayloadMapper.DECODER_TYPE)
        .i("HW")
        .e()

      else -> null
    }
  }

  override fun c(key: String?, value: Int) {
    la.a_2.c.h("putInt(%s, %d)", key, value)
    // Updater kind is 0 for resolution and format and 1 for fps. An unlisted key is logged and
    // mapped, but nothing is subscribed.
    val config: e7.p_2<DeviceConfig> = configStream.h(FallbackConfigMapper(this, 1))
    when (key) {
      "pref_resolution" -> config.c(l7.e_2<DeviceConfig>(IntConfigUpdater(value, this, 0), j7.a_2.e))
      "pref_format" -> config.c(l7.e_2<DeviceConfig>(IntConfigUpdater(value, this, 0), j7.a_2.e))
      "pref_fps" -> config.c(l7.e_2<DeviceConfig>(IntConfigUpdater(value, this, 1), j7.a_2.e))
    }
  }

  override fun d(key: String, value: String?) {
    la.a_2.c.h("putString(%s, %s)", key, value)
    val config: e7.p_2<DeviceConfig> = configStream.h(FallbackConfigMapper(this, 0))
    when (key) {
      "pref_aspect_ratio" -> {
        // A null aspect ratio clears the stored value through CLEAR_ASPECT_RATIO rather than
        // writing null.
        if (value == null) {
          // Map the stored config and hand the result to the DAO's observer.
          val observer = configs.updateObserver()
          // A missing observer throws NullPointerException here, before any work. Any other
          // failure during subscription goes to y2.b_2.z and is rethrown as a NullPointerException
          // that carries the cause.
          Objects.requireNonNull(observer, "observer is null")
          try {
            config.c(p7.i_2.a_2(observer, PayloadMapper.CLEAR_ASPECT_RATIO))
          } catch (e: NullPointerException) {
            throw e
          } catch (e: Throwable) {
            y2.b_2.z(e)
            val npe = NullPointerException("subscribeActual failed")
            npe.initCause(e)
            throw npe
          }
        } else {
          config.c(l7.e_2<DeviceConfig>(StringConfigUpdater(value, this, 0), j7.a_2.e))
        }
      }
      "pref_mjpeg_decoder_quality" -> config.c(l7.e_2<DeviceConfig>(StringConfigUpdater(value, this, 2), j7.a_2.e))
      "pref_mjpeg_decoder_type" -> config.c(l7.e_2<DeviceConfig>(StringConfigUpdater(value, this, 1), j7.a_2.e))
    }
  }
}
