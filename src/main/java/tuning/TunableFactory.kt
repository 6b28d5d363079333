/*
 * Builds the tunable controls offered for a VideoDevice by running small builder functions against
 * it on the IO dispatcher. Each builder asks the device for one processing or camera-terminal
 * control by index and wraps it, giving absent or null when the device lacks that control or when
 * validation rejects it. fetchProcessingControls drives the Optional-returning builders and
 * fetchCameraControls the nullable ones, and both keep builder order in their results.
 * scanUnknownControls only logs: it reads selector names from two remote config strings and looks
 * each one up in the DeviceControl tables.
 */
package tuning

import com.google.common.base.Optional
import app.camera.settings.CameraLogRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.seltavan.jni.UvcControl
import pl.seltavan.jni.VideoDevice
import timber.log.Timber
import uvc.ByteConverter
import uvc.CameraControlConverter
import uvc.Converter
import uvc.DeviceControl
import uvc.IntConverter

class TunableFactory(val device: VideoDevice) {
    /**
     * Each entry is called with the device, and the listing order here sets the order of
     * fetchProcessingControls' result; a device lacking some controls just yields fewer items,
     * still in this order.
     */
    val builders: Sequence<(VideoDevice) -> Optional<out TunableControl>> = sequenceOf(
        GainControlBuilder(),
        ExposureControlBuilder(),
        SensorControlBuilder(),
        FocusControlBuilder(),
        ZoomControlBuilder()
    )
    /**
     * These builders return null rather than absent, and fetchCameraControls keeps the non-null
     * results in this order.
     */
    val extraBuilders: Sequence<(VideoDevice) -> Tunable?> = sequenceOf(
        ExposureTimeBuilder(),
        WhiteBalanceBuilder()
    )

    /**
     * Sequences are lazy, so each builder only runs when toList pulls it, which happens inside the
     * IO context; a device matching no builder gives an empty list.
     */
    suspend fun fetchCameraControls(): List<Tunable> = withContext(Dispatchers.IO) {
        this@TunableFactory.extraBuilders.map { func -> func(this@TunableFactory.device) }
            .filterNotNull()
            .toList()
    }

    /**
     * A present result is kept only when its control's validate call with every TunableControl.presets entry
     * returns true. With AlwaysTrueValidator, no read-back value is judged by the predicate.
     */
    suspend fun fetchProcessingControls(): List<TunableControl> = withContext(Dispatchers.IO) {
        // get() is reached only after the isPresent filter, so it never sees an absent result.
        this@TunableFactory.builders.map { func -> func(this@TunableFactory.device) }
            .filter { result -> result.isPresent }
            .map { result -> result.get() }
            .filter { it.accessor.validate(TunableControl.presets, AlwaysTrueValidator) }
            .toList()
    }

    /**
     * Nothing is returned or stored; for each name the matching control and the converter built
     * for its row are used only as log arguments.
     */
    suspend fun scanUnknownControls() {
        withContext(Dispatchers.IO) {
            // Selector rows hold the converter type at index 1 and the selector name at index 2.
            for ((key, value) in CameraLogRepository.loadConfigs(FirebaseRemoteConfig.getInstance().getString("log_ct_config"))) {
                // Rows match on exact equality of index 2 with the key, and the first matching row
                // wins.
                val item = DeviceControl.CAMERA_TERMINAL_CONTROLS.find { it[2] == key }
                if (item != null) {
                    // indexOf finds the first row equal to item, the same row find returned, and
                    // that table position is the index passed to the device.
                    val index = DeviceControl.CAMERA_TERMINAL_CONTROLS.indexOf(item)
                    // The cast requires index 1 to hold an Int; ids outside 1..4 give a null
                    // converter, which is logged as null.
                    val converter = createConverter(item[1] as Int)
                    val control = this@TunableFactory.device.getCameraControl(index)
                    Timber.i(
                        "CT: Failed to scan selector %s: control=%s converter=%s getTypes=%s",
                        key, control, converter, value
                    )
                } else {
                    Timber.i("CT: Unknown selector name: %s", key)
                }
            }
            // Same lookup as the loop above, against the processing unit table and
            // getProcessingControl.
            for ((key, value) in CameraLogRepository.loadConfigs(FirebaseRemoteConfig.getInstance().getString("log_pu_config"))) {
                val item = DeviceControl.PROCESSING_UNIT_CONTROLS.find { it[2] == key }
                if (item != null) {
                    val index = DeviceControl.PROCESSING_UNIT_CONTROLS.indexOf(item)
                    val converter = createConverter(item[1] as Int)
                    val control = this@TunableFactory.device.getProcessingControl(index)
                    Timber.i(
                        "PU: Failed to scan selector %s: control=%s converter=%s getTypes=%s",
                        key, control, converter, value
                    )
                } else {
                    Timber.i("PU: Unknown selector name: %s", key)
                }
            }
        }
    }

    internal class WhiteBalanceBuilder : (VideoDevice) -> Tunable? {
        override fun invoke(param: VideoDevice): Tunable? {
            val output = param.getProcessingControl(10)
            // A missing control leaves temperatureControl null, which the check below turns into a
            // null result.
            val temperatureControl = if (output != null) ControlAccessor(output as UvcControl, IntConverter()) else null
            val ticks = param.getProcessingControl(11)
            // White balance is offered only when both controls exist and the temperature converter
            // accepts every TEMPERATURE_VALUES entry under WhiteBalance.validateValues.
            return if (temperatureControl != null && ticks != null && temperatureControl.validate(WhiteBalance.TEMPERATURE_VALUES, WhiteBalance::validateValues)
            ) {
                WhiteBalance(temperatureControl, ControlAccessor(ticks as UvcControl, CameraControlConverter()))
            } else {
                null
            }
        }
    }

    /**
     * Ids 3 and 4 both give ByteConverter, with argument 1 and 0 respectively; any other id,
     * including 0 or a negative one, gives null.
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

    /**
     * No validation happens here; fetchProcessingControls validates the wrapped control
     * afterwards.
     */
    internal class ZoomControlBuilder : (VideoDevice) -> Optional<out TunableControl> {
        override fun invoke(device: VideoDevice): Optional<out TunableControl> {
            val control = device.getProcessingControl(6)
            return if (control != null) {
                Optional.of(HueTuning(device, control as UvcControl))
            } else {
                Optional.absent()
            }
        }
    }

    /**
     * Same pattern as the other Optional builders, with processing control 2 wrapped in
     * BrightnessControl.
     */
    internal class GainControlBuilder : (VideoDevice) -> Optional<out TunableControl> {
        override fun invoke(device: VideoDevice): Optional<out TunableControl> {
            val control = device.getProcessingControl(2)
            return if (control != null) {
                Optional.of(BrightnessControl(device, control as UvcControl))
            } else {
                Optional.absent()
            }
        }
    }

    internal class ExposureTimeBuilder : (VideoDevice) -> Tunable? {
        override fun invoke(device: VideoDevice): Tunable? {
            val typeMode = device.getCameraControl(2)
            // Control 2 becomes the optional mode accessor and control 4 below the required time
            // accessor, using ByteConverter(0).
            val exposureMode = if (typeMode != null) ControlAccessor(typeMode as UvcControl, CameraControlConverter()) else null
            val controlValue = device.getCameraControl(4)
            val controlType = if (controlValue != null) ControlAccessor(controlValue as UvcControl, ByteConverter(0)) else null
            // A missing mode control does not block exposure time, but a present one must accept
            // manualExposureModes. The time control is required and must pass validateValues for every
            // autoExposureModes entry.
            return if ((exposureMode == null || exposureMode.validate(ExposureTime.manualExposureModes, AlwaysTrueValidator)) &&
                controlType != null && controlType.validate(ExposureTime.autoExposureModes, ExposureTime::validateValues)
            ) {
                // With control 2 missing and control 4 passing validateValues, the result is
                // ExposureTime(controlType, null).
                ExposureTime(controlType, exposureMode)
            } else {
                null
            }
        }
    }

    /**
     * Processing control 7 wrapped in SaturationTuning, absent if the device lacks it.
     */
    internal class SensorControlBuilder : (VideoDevice) -> Optional<out TunableControl> {
        override fun invoke(device: VideoDevice): Optional<out TunableControl> {
            val control = device.getProcessingControl(7)
            return if (control != null) {
                Optional.of(SaturationTuning(device, control as UvcControl))
            } else {
                Optional.absent()
            }
        }
    }

    /**
     * Processing control 8 wrapped in Sharpness, absent if the device lacks it.
     */
    internal class FocusControlBuilder : (VideoDevice) -> Optional<out TunableControl> {
        override fun invoke(device: VideoDevice): Optional<out TunableControl> {
            val control = device.getProcessingControl(8)
            return if (control != null) {
                Optional.of(Sharpness(device, control as UvcControl))
            } else {
                Optional.absent()
            }
        }
    }

    /**
     * Processing control 3 wrapped in ContrastControl, absent if the device lacks it.
     */
    internal class ExposureControlBuilder : (VideoDevice) -> Optional<out TunableControl> {
        override fun invoke(device: VideoDevice): Optional<out TunableControl> {
            val control = device.getProcessingControl(3)
            return if (control != null) {
                Optional.of(ContrastControl(device, control as UvcControl))
            } else {
                Optional.absent()
            }
        }
    }
}
