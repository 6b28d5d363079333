/*
 * Wires up the VR overlay view when its view node initializes. It starts the battery display,
 * hands the status TextView to main, and attaches click and hover listeners to the record button.
 * If the session's service is available, it also sets the button from the service's state.
 * onStartRendering does nothing.
 */
package app.vr

import android.view.View
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.samsungxr.IViewEvents
import com.samsungxr.SXRContext
import com.samsungxr.nodes.SXRViewNode
import app.ui.settings.MultiClickListener
import app.util2.CoroutineUtils
import app.videostream.ServiceApi
import pl.seltavan.R
import pl.seltavan.vr.VRMain

class MainViewEvents(val main: VRMain, val context: SXRContext) : IViewEvents {
    override fun onInitView(sceneObject: SXRViewNode, view: View) {
        val batteryView = view.findViewById<TextView>(R.id.batteryView)
        // BatteryReceiver registers itself in its constructor, so creating it here starts the
        // updates; main keeps the reference.
        main.usbReceiver = BatteryReceiver(context.context, batteryView)
        main.statusText = view.findViewById(R.id.toastView)
        val recordBtn = view.findViewById<FloatingActionButton>(R.id.recordBtn)
        recordBtn.setOnClickListener(MultiClickListener(main))
        recordBtn.setOnHoverListener(CursorHoverListener2(main))

        val sessionManager = main.activity.sessionManager
        // A missing service comes through as null, and the button then keeps its default state.
        val service = sessionManager.service as ServiceApi?
        if (service != null && service.isAvailable) {
            CoroutineUtils.setButtonState(recordBtn, service.state, false)
        }
    }

    override fun onStartRendering(sceneObject: SXRViewNode, view: View) {

    }
}
