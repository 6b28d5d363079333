package app.binding

import android.view.SurfaceHolder
import app.usb.UsbServiceApi
import pl.seltavan.MainActivity

// Applies the grid type to the stream parameters once the preview surface exists
internal class PreviewSurfaceCallback(
    private val api: UsbServiceApi,
    private val activity: MainActivity,
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        // Runs on every surface creation, so a recreated surface gets the current grid setting.
        api.videoStreamReader.updateParams(1) {
            it.putSerializable("GRID_TYPE", activity.settingsHelper.gridType)
        }
    }
    /**
     * Size changes and surface destruction need no action.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
