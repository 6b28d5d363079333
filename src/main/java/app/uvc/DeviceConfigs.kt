package app.uvc

import app.camera.settings.DeviceConfig
import io.reactivex.rxjava3.core.Single
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice

/**
 * The camera's stored config, read anew on each subscription; a camera without a stored row gets
 * a fresh config with the defaults.
 */
fun VideoDevice.loadConfig(): Single<DeviceConfig> =
    ConfigDatabase.getInstance().configs().observeFrames(vendorId, productId)
        .onErrorReturn { DeviceConfig(vendorId, productId) }
