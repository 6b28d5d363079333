/*
 * Wires a view node's inflated view to VRMain once it is created. It attaches a battery receiver
 * to batteryView, stores the status view, and sets click and hover listeners on the record button.
 */
package app.feedback

import android.view.View
import app.usb.UsbServiceApi
import app.util.setEnabledAnimated
import com.samsungxr.IViewEvents
import com.samsungxr.SXRContext
import com.samsungxr.nodes.SXRViewNode
import pl.seltavan.R
import pl.seltavan.vr.VRMain

class ViewEventHandler(private val main: VRMain, private val context: SXRContext) : IViewEvents {
    override fun onInitView(sceneObject: SXRViewNode, view: View) {
        main.usbReceiver = BatteryLevelReceiver(context.getContext(), view.findViewById(R.id.batteryView))
        main.statusView = view.findViewById(R.id.toastView)

        val recordBtn = view.findViewById<View>(R.id.recordBtn)

        recordBtn.setOnClickListener(WritePermissionClickListener(main))
        recordBtn.setOnHoverListener(CursorHoverListener(main))

        // Only a bound, connected USB service sets the button from isRunning. A null binder or a
        // disconnected service leaves the button as inflated.
        val usbService = main.hostActivity.settings.binder as UsbServiceApi?
        usbService?.takeIf { it.isConnected }?.let { setEnabledAnimated(recordBtn, it.isRunning, false) }
    }

    override fun onStartRendering(sceneObject: SXRViewNode, view: View) {}
}
