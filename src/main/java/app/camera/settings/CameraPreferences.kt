/*
 * Backs the camera preference screen with the DeviceConfig row stored for one ctrlType and
 * mediaType pair. Reads block on the row query and map its fields to preference values; writes
 * change the config and pass it to the observer from configs.observeState(). Format and frame-rate
 * writes also emit the updated config on changeSubject so the screen can refresh.
 */
package app.camera.settings

import androidx.preference.PreferenceDataStore
import app.dispatch.ProcessingModeUpdater
import app.util.device.CameraUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import timber.log.Timber
import pl.seltavan.config.ConfigDatabase

class CameraPreferences(val ctrlType: Int, val mediaType: Int) : PreferenceDataStore() {
    val configs = ConfigDatabase.getInstance().configs()

    /**
     * Emits only after putInt changes format or frame rate; putString never emits here.
     */
    val changeSubject = PublishSubject.create<DeviceConfig>()

    /**
     * The query runs on the io scheduler while the getters wait on it with blockingGet.
     */
    val configObservable = configs.observeFrames(ctrlType, mediaType)
        .subscribeOn(Schedulers.io())

    /**
     * Both keys read selectedVideoConfig; a failed query yields defValue, so a caller passing -1
     * gets -1.
     */
    override fun getInt(key: String?, defValue: Int): Int = when (key) {
        "pref_resolution", "pref_format" -> configObservable.map { it.selectedVideoConfig }.onErrorReturn { defValue }.blockingGet()
        "pref_fps" -> configObservable.map { it.frameInterval }.onErrorReturn { defValue }.blockingGet()
        else -> defValue
    }

    override fun getString(key: String, defValue: String?): String? {
        // Decoder type comes from mjpegOptions bits: bit 1 clear gives HW, else bit 4 gives LL,
        // else SW; bit 2 picks ISLOW over IFAST. Options 5 read as LL and IFAST.
        return when (key) {
            "pref_aspect_ratio" -> configObservable.map { CameraUtils.formatAspectRatio(it.aspectRatio) }.onErrorReturnItem("0").blockingGet()
            "pref_mjpeg_decoder_type" -> configObservable.map { if (it.mjpegOptions and 1 == 0) "HW" else if (it.mjpegOptions and 4 != 0) "LL" else "SW" }.onErrorReturnItem("HW").blockingGet()
            "pref_mjpeg_decoder_quality" -> configObservable.map { if (it.mjpegOptions and 2 != 0) "ISLOW" else "IFAST" }.onErrorReturnItem("ISLOW").blockingGet()
            else -> null
        }
    }

    override fun putInt(key: String?, v: Int) {
        Timber.d("putInt(%s, %d)", key, v)
        // A failed query is replaced by the config DeviceConfigFactory supplies, so a first write
        // still has a config to change.
        val update = configObservable.onErrorReturn(DeviceConfigFactory(this, 1)).toObservable()
        when (key) {
            "pref_resolution", "pref_format" -> update.map(FormatIndexFilter(v, 1)).doOnNext { changeSubject.onNext(it as DeviceConfig) }.subscribe(configs.observeState())
            "pref_fps" -> update.map(FrameIndexFilter(v, 1)).doOnNext { changeSubject.onNext(it as DeviceConfig) }.subscribe(configs.observeState())
        }
    }

    override fun putString(key: String, v: String?) {
        Timber.d("putString(%s, %s)", key, v)
        // When the config query fails (no row yet), the update is applied to the value supplied by
        // DeviceConfigFactory.
        val update = configObservable.onErrorReturn(DeviceConfigFactory(this, 0)).toObservable()
        // A null aspect ratio stores the standard (stretch) ratio instead.
        when (key) {
            "pref_aspect_ratio" -> v?.let {
                update.map { config -> config.apply { aspectRatio = CameraUtils.parseAspectRatio(it) } }.subscribe(configs.observeState())
            } ?: run {
                update.map { config -> config.apply { aspectRatio = VideoRatioCalculator } }.subscribe(configs.observeState())
            }
            "pref_mjpeg_decoder_quality" -> update.map { config -> config.apply { mjpegOptions = if (v == "ISLOW") mjpegOptions or 2 else mjpegOptions and 2.inv() } }.subscribe(configs.observeState())

            "pref_mjpeg_decoder_type" -> update.map(ProcessingModeUpdater(v, 1)).subscribe(configs.observeState())
        }
    }
}
