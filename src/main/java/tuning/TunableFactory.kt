package tuning

import binding.createConverter
import com.google.common.base.Optional
import app.camera.settings.LogControlRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import pl.seltavan.jni.VideoDevice
import settings.appSettings
import uvc.ByteConverter
import uvc.CameraControlConverter
import uvc.Converter
import uvc.IntConverter
import uvc.UvcControl

/**
 * Builds the tunables a device offers. Each builder probes one control and yields nothing when the
 * device does not report it.
 */
class TunableFactory(val device: VideoDevice) {
    /**
     * These are lazy sequences, so every fetch call runs the builders again and queries the device
     * anew.
     */
    val builders: Sequence<(VideoDevice) -> Optional<out ControlTunable>> = sequenceOf(
        GainControlBuilder(),
        ExposureControlBuilder(),
        SensorControlBuilder(),
        FocusControlBuilder(),
        ZoomControlBuilder()
    )
    /**
     * These builders return null rather than Optional.absent, so they are collected separately by
     * fetchCameraControls.
     */
    val extraBuilders: Sequence<(VideoDevice) -> Tunable?> = sequenceOf(
        ExposureTimeBuilder(),
        WhiteBalanceBuilder()
    )

    /**
     * Runs on the IO dispatcher because each builder reads from the device. Null results are
     * dropped, so the list holds only tunables whose checks passed.
     */
    suspend fun fetchCameraControls(): List<Tunable> = withContext(Dispatchers.IO) {
        this@TunableFactory.extraBuilders.map { func -> func(this@TunableFactory.device) }
            .filterNotNull()
            .toList()
    }

    /**
     * A present result is kept only when its control's validate call with every PROBE_VALUES entry
     * returns true. With AlwaysTrueValidator, no read-back value is judged by the predicate.
     */
    suspend fun fetchProcessingControls(): List<ControlTunable> = withContext(Dispatchers.IO) {
        this@TunableFactory.builders.map { func -> func(this@TunableFactory.device) }
            .filter { result -> result.isPresent }
            .map { result -> result.get() }
            .filter { it.control.validate(*ControlTunable.PROBE_VALUES, predicate = AlwaysTrueValidator) }
            .toList()
    }

    suspend fun scanUnknownControls() {
        withContext(Dispatchers.IO) {
            // Selector rows hold the converter type at index 1 and the selector name at index 2.
            for ((key, value) in LogControlRepository.loadConfigs(appSettings().getString("log_ct_config"))) {
                // The row's position in cameraSelectors is passed as the control index, so the
                // list order decides which device control is read.
                val item = UvcControl.cameraSelectors.find { it[2] == key }
                if (item != null) {
                    val index = UvcControl.cameraSelectors.indexOf(item)
                    // This is an unchecked cast and throws ClassCastException if a row holds a
                    // non-Int at index 1.
                    val converter = createConverter(item[1] as Int)
                    val control = this@TunableFactory.device.getCameraControl(index)
                    Logger.log(
                        "CT: Failed to scan selector %s: control=%s converter=%s getTypes=%s",
                        key, control, converter, value.getTypes()
                    )
                } else {
                    Logger.log("CT: Unknown selector name: %s", key)
                }
            }
            // Processing-unit selectors are handled the same way, against processingSelectors and
            // getProcessingControl.
            for ((key, value) in LogControlRepository.loadConfigs(appSettings().getString("log_pu_config"))) {
                val item = UvcControl.processingSelectors.find { it[2] == key }
                if (item != null) {
                    val index = UvcControl.processingSelectors.indexOf(item)
                    val converter = createConverter(item[1] as Int)
                    val control = this@TunableFactory.device.getProcessingControl(index)
                    Logger.log(
                        "PU: Failed to scan selector %s: control=%s converter=%s getTypes=%s",
                        key, control, converter, value.getTypes()
                    )
                } else {
                    Logger.log("PU: Unknown selector name: %s", key)
                }
            }
        }
    }

    internal class WhiteBalanceBuilder : (VideoDevice) -> Tunable? {
        override fun invoke(param: VideoDevice): Tunable? {
            val output = param.getProcessingControl(10)
            val temperatureControl = if (output != null) createConverter(output, IntConverter()) else null
            val ticks = param.getProcessingControl(11)
            // White balance is offered only when both controls exist and the temperature converter
            // accepts every TEMPERATURE_VALUES entry under WhiteBalanceCheck.
            return if (temperatureControl != null && ticks != null && temperatureControl.validate(
                    *WhiteBalance.TEMPERATURE_VALUES,
                    predicate = WhiteBalanceCheck(WhiteBalance)
                )
            ) {
                WhiteBalance(temperatureControl, createConverter(ticks, CameraControlConverter()))
            } else {
                null
            }
        }
    }

    /**
     * Maps a converter type id to a new converter. An unknown id yields null instead of throwing.
     */
    private fun createConverter(id: Int): Converter<*>? {
        return when (id) {
            1 -> CameraControlConverter()
            2 -> IntConverter()
            3 -> ByteConverter(1)
            4 -> ByteConverter(0)
            else -> null
        }
    }

    internal class ZoomControlBuilder : (VideoDevice) -> Optional<out ControlTunable> {
        override fun invoke(device: VideoDevice): Optional<out ControlTunable> {
            val control = device.getProcessingControl(6)
            return if (control != null) {
                Optional.of(ZoomControl(device, control))
            } else {
                Optional.absent()
            }
        }
    }

    internal class GainControlBuilder : (VideoDevice) -> Optional<out ControlTunable> {
        override fun invoke(device: VideoDevice): Optional<out ControlTunable> {
            val control = device.getProcessingControl(2)
            return if (control != null) {
                Optional.of(GainControl(device, control))
            } else {
                Optional.absent()
            }
        }
    }

    internal class ExposureTimeBuilder : (VideoDevice) -> Tunable? {
        override fun invoke(device: VideoDevice): Tunable? {
            val typeMode = device.getCameraControl(2)
            val exposureMode = if (typeMode != null) createConverter(typeMode, CameraControlConverter()) else null
            val controlValue = device.getCameraControl(4)
            val controlType = if (controlValue != null) createConverter(controlValue, ByteConverter(0)) else null
            // A missing mode control does not block exposure time, but a present one must accept
            // MODE_VALUES. The time control is required and must pass ExposureTimeCheck for every
            // TIME_VALUES entry.
            return if ((exposureMode == null || exposureMode.validate(*ExposureTime.MODE_VALUES, predicate = AlwaysTrueValidator)) &&
                controlType != null && controlType.validate(
                    *ExposureTime.TIME_VALUES,
                    predicate = ExposureTimeCheck(ExposureTime)
                )
            ) {
                ExposureTime(controlType, exposureMode)
            } else {
                null
            }
        }
    }

    internal class SensorControlBuilder : (VideoDevice) -> Optional<out ControlTunable> {
        override fun invoke(device: VideoDevice): Optional<out ControlTunable> {
            val control = device.getProcessingControl(7)
            return if (control != null) {
                Optional.of(SensorControl(device, control))
            } else {
                Optional.absent()
            }
        }
    }

    internal class FocusControlBuilder : (VideoDevice) -> Optional<out ControlTunable> {
        override fun invoke(device: VideoDevice): Optional<out ControlTunable> {
            val control = device.getProcessingControl(8)
            return if (control != null) {
                Optional.of(FocusControl(device, control))
            } else {
                Optional.absent()
            }
        }
    }

    internal class ExposureControlBuilder : (VideoDevice) -> Optional<out ControlTunable> {
        override fun invoke(device: VideoDevice): Optional<out ControlTunable> {
            val control = device.getProcessingControl(3)
            return if (control != null) {
                Optional.of(ExposureControl(device, control))
            } else {
                Optional.absent()
            }
        }
    }
}
