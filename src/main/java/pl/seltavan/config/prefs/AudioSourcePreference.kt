/*
 * Lets the user pick an audio input device and saves the choice as a JSON string holding its type,
 * its id and, on Android P and later, its address. The set of available devices is filtered by
 * deviceFilter. It is refilled by reloadDevices and kept current by a device callback that is
 * registered between onAttached and onDetached. A click copies that set into the adapter before
 * the base class opens its popup. Restoring parses the saved JSON into an AudioSource, resolves it
 * through findDevice and passes the result to selectDevice. selectDevice persists and notifies
 * only on a real change.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import org.json.JSONException
import org.json.JSONObject
import pl.seltavan.R
import pl.seltavan.visuals.AudioVolumeMeterView
import app.ui.settings.SingleChoiceAdapter as ChoiceAdapter
import app.camera.settings.describe
import app.camera.settings.AudioSource
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class AudioSourcePreference : BaseChoicePreference<AudioDeviceInfo> {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val adapterHolder = lazy { DeviceAdapter(context) }
    /**
     * A LinkedHashSet keeps devices in the order they were found, so the popup lists them that
     * way. Devices that are equal to one already in the set are not added twice.
     */
    private val availableDevices = LinkedHashSet<AudioDeviceInfo>()
    /**
     * deviceFilter reads this on every call, so changing it alone does not refilter the set;
     * reloadDevices both sets it and refills.
     */
    var usbOnly: Boolean = false
    /**
     * Null means no device is selected; the summary then shows the "not available" string.
     */
    private var selectedDevice: AudioDeviceInfo? = null

    /**
     * This stays null until the row is bound, and volumeListener updates are dropped while it is
     * null.
     */
    private var volumeMeter: AudioVolumeMeterView? = null

    private fun summaryProvider(): SummaryProvider<AudioSourcePreference> {
        return SummaryProvider<AudioSourcePreference> { preference ->
            val device = preference.selectedDevice
            if (device != null) device.describe() else context.getString(R.string.audio_device_not_available)
        }
    }

    override val adapter: ChoiceAdapter<AudioDeviceInfo> get() = adapterHolder.value

    override fun getSelectedItem(): AudioDeviceInfo? {
        return selectedDevice
    }

    override fun setValue(newValue: AudioDeviceInfo?) {
        selectDevice(newValue)
    }

    class DeviceAdapter(context: Context) : ChoiceAdapter<AudioDeviceInfo>(context) {
        override fun getLabel(position: Int, item: AudioDeviceInfo): CharSequence {
            val device = item
            return device.describe()
        }
    }

    init {
        widgetLayoutResource = R.layout.widget_audio_device
        summaryProvider = summaryProvider()
    }

    override fun onAttached() {
        super.onAttached()
        // With a null handler, the callbacks run on the main looper's thread.
        audioManager.registerAudioDeviceCallback(deviceCallback, null)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        volumeMeter = holder.findViewById(R.id.audioVolumeMeter) as AudioVolumeMeterView?
    }

    override fun onClick() {
        // The adapter is refilled on each click so the popup shows devices added or removed since
        // the last one; this must happen before super.onClick builds the popup.
        adapter.clear()
        adapter.addAll(availableDevices)
        super.onClick()
    }

    public override fun onDetached() {
        super.onDetached()
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
    }

    /**
     * The default value is not used; a missing entry reads as "{}", which parses to a USB device
     * type, id 0 and no stored address. Text that is not valid JSON lands in the catch branch,
     * which uses the same type and id with a null address.
     */
    public override fun onSetInitialValue(defaultValue: Any?) {
        val value = getPersistedString("{}")
        var source: AudioSource
        try {
            val json = JSONObject(value)
            source = AudioSource(
                json.optInt("type", AudioDeviceInfo.TYPE_USB_DEVICE),
                json.optInt("id", 0),
                json.optString("address")
            )
        } catch (e: JSONException) {
            source = AudioSource(AudioDeviceInfo.TYPE_USB_DEVICE, 0, null)
        }
        // If findDevice yields nothing, selectDevice(null) leaves the stored JSON as it is,
        // because persistDevice writes only for a non-null device.
        selectDevice(source.findDevice(context))
    }

    fun reloadDevices(usbOnly: Boolean) {
        this.usbOnly = usbOnly
        this.availableDevices.clear()
        this.availableDevices.addAll(audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
            .filter { deviceFilter(it) })
        // reload value
        onSetInitialValue(null)
    }

    fun selectDevice(device: AudioDeviceInfo?) {
        // Devices are compared with equals; only a change writes to storage and refreshes the
        // summary through notifyChanged.
        val changed = selectedDevice != device
        selectedDevice = device
        if (changed) {
            persistDevice()
            notifyChanged()
        }
    }

    private fun persistDevice() {
        val device = selectedDevice
        if (device != null) {
            val source = AudioSource.create(device)
            val json = JsonObject().apply {
                val type = source.type
                add("type", if (type == null) JsonNull.INSTANCE else JsonPrimitive(type))
                val id = source.id
                add("id", if (id == null) JsonNull.INSTANCE else JsonPrimitive(id))
                // Below Android P the address is left out, and restoring then falls back to
                // optString's default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val address = source.address
                    add("address", if (address == null) JsonNull.INSTANCE else JsonPrimitive(address))
                }
            }
            persistString(json.toString())
        }
    }

    private val deviceCallback: AudioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
            // Added devices pass through the same filter, using the current usbOnly value; the
            // saved source is then re-resolved so a reconnected device can become selected again.
            availableDevices.addAll(addedDevices.filter { deviceFilter(it) })
            onSetInitialValue(null)
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
            // Removal ignores the filter. Removing devices that were never in the set has no
            // effect.
            availableDevices.removeAll(removedDevices.toSet())
            val selectedDeviceIndex = removedDevices.indexOf(selectedDevice)
            if (selectedDeviceIndex >= 0) {
                // Clearing the selection does not erase the stored JSON, so the device can be
                // selected again when it returns.
                selectDevice(null)
            }
        }
    }

    // Accepts input devices of the supported types; with usbOnly set, only USB devices.
    private val deviceFilter: (device: AudioDeviceInfo) -> Boolean =
        { device: AudioDeviceInfo ->
            (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    device.type == AudioDeviceInfo.TYPE_BUILTIN_MIC ||
                    device.type == AudioDeviceInfo.TYPE_USB_HEADSET ||
                    device.type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                    device.type == AudioDeviceInfo.TYPE_LINE_ANALOG ||
                    device.type == AudioDeviceInfo.TYPE_LINE_DIGITAL ||
                    device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    device.type == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    device.type == AudioDeviceInfo.TYPE_USB_ACCESSORY ||
                    device.type == AudioDeviceInfo.TYPE_DOCK) && if (usbOnly)
                (device.isSource && device.type == AudioDeviceInfo.TYPE_USB_DEVICE)
            else
                device.isSource
        }

    /**
     * Level arrays are expected to hold at least two entries: index 0 drives the left channel and
     * index 1 the right.
     */
    val volumeListener: (levels: FloatArray) -> Unit = { levels: FloatArray ->
        val leftLevel = levels[0]
        val rightLevel = levels[1]
        volumeMeter?.setLevels(leftLevel, rightLevel)
    }
}
