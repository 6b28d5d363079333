/*
 * Inflates a screen that lists UVC camera terminal and processing unit controls, and marks as
 * activated the ones a connected video device reports. onCreateView inflates the layout, checks
 * that every expected child view exists, and stores the root and the camera terminal card in
 * binding_. onViewCreated then waits for the USB service model to bind and reads the current
 * device's camera terminal and processing unit bitmaps. Each bitmap is tested against the masks in
 * the companion maps. The view for every mask with at least one matching bit is set activated, and
 * the camera terminal card is hidden when its bitmap is zero.
 */
package pl.seltavan.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import pl.seltavan.R
import app.ui.binding.BottomBarViews
import app.usb.UsbServiceFragment

class UVCCapabilitiesFragment : Fragment() {

    /**
     * Set in onCreateView and never cleared here; the whenBound callback reads it with !!, so it
     * must be set before that callback runs.
     */
    private var binding_: BottomBarViews? = null

    /**
     * Lazy, so UsbServiceFragment.obtain(this) runs only on first access; here that is the
     * whenBound call in onViewCreated, when the fragment is already attached and its view exists.
     */
    private val model by lazy { UsbServiceFragment.obtain(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // Inflated without attaching to container, because the fragment framework adds the
        // returned root to the hierarchy itself.
        val binding: View =
            inflater.inflate(R.layout.uvc_capabilities_frag, container, false)
        // Every lookup from here down fails fast: if the inflated layout lacks the ID, a
        // NullPointerException naming the resource is thrown and no view is returned. This keeps
        // the layout in step with the IDs in the companion maps, which onViewCreated later passes
        // to findViewById without a null check.
        val binding2 = ViewBindings.findChildViewById<LinearLayout>(binding, R.id.camera_terminal_card)
            ?: throw NullPointerException(
                "Missing required view with ID: ${binding.resources.getResourceName(
                    R.id.camera_terminal_card
                )}"
            )
        val findViewById = ViewBindings.findChildViewById<TextView>(binding, R.id.ct_aperture)
            ?: throw NullPointerException(
                "Missing required view with ID: ${binding.resources.getResourceName(
                    R.id.ct_aperture
                )}"
            )
        val ctAutoFocus: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_auto_focus)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_auto_focus
                    )}"
                )
        val ctExposureMode: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_exposure_mode)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_exposure_mode
                    )}"
                )
        val ctExposurePriority: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_exposure_priority)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_exposure_priority
                    )}"
                )
        val ctExposureTime: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_exposure_time)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_exposure_time
                    )}"
                )
        val ctFocusId: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_focus)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_focus
                    )}"
                )
        val ctPanTilt: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_pan_tilt)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_pan_tilt
                    )}"
                )
        val ctPrivacy: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_privacy)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_privacy
                    )}"
                )
        val ctRoll: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_roll)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_roll
                    )}"
                )
        val ctScanningMode: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_scanning_mode)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_scanning_mode
                    )}"
                )
        val ctZoomId: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.ct_zoom)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.ct_zoom
                    )}"
                )
        val puBacklightCompensation: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_backlight_compensation)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_backlight_compensation
                    )}"
                )
        val puBrightness: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_brightness)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_brightness
                    )}"
                )
        val puContrast: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_contrast)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_contrast
                    )}"
                )
        val puGain: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_gain)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_gain
                    )}"
                )
        val puGamma: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_gamma)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_gamma
                    )}"
                )
        val puHueId: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_hue)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_hue
                    )}"
                )
        val puPowerLineFreq: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_power_line_freq)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_power_line_freq
                    )}"
                )
        val puSaturation: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_saturation)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_saturation
                    )}"
                )
        val puSharpness: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_sharpness)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_sharpness
                    )}"
                )
        val puWhiteBalance: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.pu_white_balance)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.pu_white_balance
                    )}"
                )
        // The title view is looked up too, so a layout without it is rejected even though no mask
        // refers to it.
        val frDeviceName: TextView =
            ViewBindings.findChildViewById<TextView>(binding, R.id.title)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${binding.resources.getResourceName(
                        R.id.title
                    )}"
                )

        // The layout's root must be a ConstraintLayout, otherwise this cast throws
        // ClassCastException before binding_ is set.
        val root = binding as ConstraintLayout
        // Keeps the root, which onViewCreated uses for its ID lookups, together with the camera
        // terminal card found above.
        binding_ = BottomBarViews(root, binding2)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The block runs once the USB service is bound. With no current video device it returns
        // early, so every control view keeps the state it was inflated with.
        model.whenBound { api ->
            // The controls of the connected device are marked (activated) from its camera terminal
            // and processing unit bitmaps; without camera terminal controls that card is hidden.
            val device = api.videoDevices.value ?: return@whenBound
            // onCreateView has already returned by the time onViewCreated registers this callback,
            // so binding_ holds the views of the current layout.
            val binding = binding_!!
            // A device without a camera terminal is treated like one whose bitmap is 0, so its
            // card is hidden instead of the code failing on null.
            val controls = device.cameraTerminal?.bmControls ?: 0
            if (controls == 0) {
                binding.controls.visibility = View.GONE
            } else {
                // Each mask is ANDed with the bitmap. For example, controls = 10 matches mask 2
                // (exposure mode) and mask 24 (exposure time, since 10 and 24 = 8), while mask 4
                // gives 0 and is skipped. Views are only ever set activated and never cleared, so
                // a state set by an earlier pass on the same view stays on.
                cameraTerminalControls.forEach { (mask, id) -> if (mask and controls != 0) binding.root.findViewById<View>(id).isActivated = true }
            }
            // The processing unit is checked whether or not the camera terminal card was hidden
            // above.
            val unitControls = device.processingControlMask
            // Same test against the processing unit bitmap. For example, unitControls = 193
            // matches mask 1 (brightness) and mask 192 (white balance, since 193 and 192 = 192),
            // and no other key.
            processingUnitControls.forEach { (mask, id) -> if (mask and unitControls != 0) binding.root.findViewById<View>(id).isActivated = true }
        }
    }

    /**
     * The keys are bit masks and the values are view IDs. A mask covering several bits, such as
     * 24, 384 or 192, activates its view when any one of those bits is set. A bit that belongs to
     * no key is ignored. The keys in each map are distinct, so the order in which they are tested
     * does not change the result.
     */
    companion object {

        /** Maps a Camera Terminal bitmap to the corresponding view. */
        val cameraTerminalControls: Map<Int, Int> = mapOf(
            1 to R.id.ct_scanning_mode,
            2 to R.id.ct_exposure_mode,
            4 to R.id.ct_exposure_priority,
            24 to R.id.ct_exposure_time,
            96 to R.id.ct_focus,
            655360 to R.id.ct_auto_focus,
            384 to R.id.ct_aperture,
            1536 to R.id.ct_zoom,
            6144 to R.id.ct_pan_tilt,
            24576 to R.id.ct_roll,
            262144 to R.id.ct_privacy,
        )

        /** Maps a Processing Unit bitmap to the corresponding view. */
        val processingUnitControls: Map<Int, Int> = mapOf(
            256 to R.id.pu_backlight_compensation,
            1 to R.id.pu_brightness,
            2 to R.id.pu_contrast,
            4 to R.id.pu_hue,
            8 to R.id.pu_saturation,
            16 to R.id.pu_sharpness,
            32 to R.id.pu_gamma,
            512 to R.id.pu_gain,
            192 to R.id.pu_white_balance,
            1024 to R.id.pu_power_line_freq,
        )
    }
}
