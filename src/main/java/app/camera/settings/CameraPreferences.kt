package app.camera.settings

import androidx.preference.PreferenceDataStore
import app.dispatch.CallbackAdapter
import app.dispatch.ConfigHandler
import app.dispatch.DataHandler
import app.dispatch.ProcessingModeUpdater
import app.dispatch.ValueHandler
import app.dispatch.ValueUpdater
import logging.Logger2
import pl.seltavan.config.ConfigDatabase

/**
 * Preference store backed by the config database for one ctrlType and mediaType pair.
 */
class CameraPreferences(val ctrlType: Int, val mediaType: Int) : PreferenceDataStore() {
    val configs = ConfigDatabase.getInstance().configs()

    val changeSubject = n8.c_2<DeviceConfig>()

    val configObservable = configs.configsInRange(ctrlType, mediaType)
        .i(m8.a_2.c)

    /**
     * Reads block the calling thread until the config query finishes, and an error yields
     * defValue. Resolution and format share one selector, so both keys read the same value.
     */
    override fun getInt(key: String?, defValue: Int): Int = when (key) {
        "pref_resolution", "pref_format" -> configObservable.map(ConfigHandler.resolutionSelector).onErrorReturn { defValue }.blockingGet()
        "pref_fps" -> configObservable.map(DataHandler.frameSelector).onErrorReturn { defValue }.blockingGet()
        else -> defValue
    }

    /**
     * Unknown keys return null rather than defValue. Errors fall back to the fixed values "0",
     * "HW" and "ISLOW", ignoring defValue.
     */
    override fun getString(key: String, defValue: String?): String? {
        return when (key) {
            "pref_aspect_ratio" -> configObservable.map(ConfigHandler.aspectRatioSelector).onErrorReturnItem("0").blockingGet()
            "pref_mjpeg_decoder_type" -> configObservable.map(ValueHandler.decoderTypeSelector).onErrorReturnItem("HW").blockingGet()
            "pref_mjpeg_decoder_quality" -> configObservable.map(DataHandler.qualitySelector).onErrorReturnItem("ISLOW").blockingGet()
            else -> null
        }
    }

    /**
     * Writes subscribe and return at once, without waiting for the database. Keys other than those
     * listed are only logged.
     */
    override fun putInt(key: String?, v: Int) {
        Logger2.debug("putInt(%s, %d)", key, v)
        val update = f8.f_2(configObservable.onErrorReturn(DeviceConfigFactory(this, 1)), CallbackAdapter(this, 15))
        when (key) {
            "pref_resolution", "pref_format" -> update.map(FormatIndexFilter(v, 1)).subscribe(configs.observer())
            "pref_fps" -> update.map(FrameIndexFilter(v, 1)).subscribe(configs.observer())
        }
    }

    override fun putString(key: String, v: String?) {
        Logger2.debug("putString(%s, %s)", key, v)
        // When the config query fails, the update is applied to the value supplied by
        // DeviceConfigFactory.
        val update = configObservable.onErrorReturn(DeviceConfigFactory(this, 0))
        // A null aspect ratio goes through resetSelector instead of being stored.
        when (key) {
            "pref_aspect_ratio" -> v?.let {
                update.map(ValueUpdater(it, this, 4)).subscribe(configs.observer())
            } ?: run {
                update.map(DataHandler.resetSelector).subscribe(configs.observer())
            }
            "pref_mjpeg_decoder_quality" -> update.map(CallbackAdapter(v, 14)).subscribe(configs.observer())

            "pref_mjpeg_decoder_type" -> update.map(ProcessingModeUpdater(v, 1)).subscribe(configs.observer())
        }
    }
}
