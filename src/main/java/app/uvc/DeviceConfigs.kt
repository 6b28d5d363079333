package app.uvc

import app.video.config
import pl.seltavan.jni.VideoDevice

/**
 * The camera's stored config (the tuning pages' name for [config]).
 */
fun VideoDevice.loadConfig() = config()
