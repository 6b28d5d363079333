package app.lut

import app.camera.settings.DeviceConfig
import io.reactivex.rxjava3.functions.Function

/**
 * Makes [lut] the device's active LUT, or clears the active LUT when [enable] is false.
 */
class ApplyLutRequest(private val lut: MetaLut, private val enable: Boolean) : Function<DeviceConfig, DeviceConfig> {

    override fun apply(config: DeviceConfig): DeviceConfig {
        config.activeLUT = if (enable) lut else null
        return config
    }
}
