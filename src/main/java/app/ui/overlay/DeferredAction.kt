/*
 * Holds two Runnables. ScheduleEventAction looks up a backend by the target's key and lets it
 * transform the event. It hands the result on through the owner and reports success or the failure
 * to the callback. InitControlsAction finds six required views under the first child of the
 * container and stores them on the fragment as a ControlsBinding. It then wires their listeners
 * and sets them up by the fragment's mode. NORMAL mode follows the saved record mode, and any
 * other mode locks capture to still and hides the extra controls.
 */
package app.ui.overlay

import android.view.View
import android.widget.Chronometer
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.settings.AppPreferences
import app.overlay.ui.CheckedChangeListener
import app.overlay.ui.OverlayClickListener
import app.overlay.ui.RecordClickAction
import app.overlay.ui.ShutterStateListener
import databinding.ControlsBinding
import pl.seltavan.OverlayFragment
import pl.seltavan.R
import pl.seltavan.visuals.RecMode
import pl.seltavan.visuals.RecModeButton
import pl.seltavan.visuals.ShutterButton
import s1.h_2
import tasks.ImportTask
import v1.f_2
import v1.i_2
import app.ui.overlay.c_2

interface DeferredAction: Runnable {

    /**
     * Decorates the event with its registered backend and hands it on,
     * reporting the outcome to the callback.
     */
    class ScheduleEventAction(private val owner: c_2,
                              private val target: i_2,
                              private val callback: h_2,
                              private val event: f_2): DeferredAction {

        override fun run() {
            try {
                // An unregistered key makes get return null, which leads to the error branch,
                // where nothing is handed on.
                val backend = owner.c.get(target.b())
                if (backend == null) {
                    val error = String.format("Transport backend '%s' is not registered", target.b())
                    c_2.f.warning(error)
                    callback.f(IllegalArgumentException(error))
                } else {
                    val decorated = backend.a(event)
                    owner.e.a(y1.a_2(owner, target, decorated))
                    // Success is reported only after the decorated event has been handed on, so a
                    // failure in e.a goes to the catch instead.
                    callback.f(null)
                }
            } catch (ex: Exception) {
                c_2.f.warning("Error scheduling event " + ex.message)
                callback.f(ex)
            }
        }
    }

    /**
     * Binds the inflated capture controls and wires their listeners.
     */
    class InitControlsAction(private val binding: ImportTask,
                             private val fragment: OverlayFragment,
                             private val view: View,
                             private val preferences: AppPreferences): DeferredAction {

        override fun run() {
            binding.container.getChildAt(0).let {
                // Each lookup yields its view or throws through missingView, so every later line
                // can use the views as non-null.
                val galleryBtn = androidx.savedstate.a_2.c(it, R.id.galleryBtn) as ImageButton?
                    ?: missingView(it, R.id.galleryBtn)
                val modeBtn = androidx.savedstate.a_2.c(it, R.id.modeBtn) as RecModeButton?
                    ?: missingView(it, R.id.modeBtn)
                val recordBtn = androidx.savedstate.a_2.c(it, R.id.recordBtn) as ShutterButton?
                    ?: missingView(it, R.id.recordBtn)
                val timerText = androidx.savedstate.a_2.c(it, R.id.timerText) as Chronometer?
                    ?: missingView(it, R.id.timerText)
                val tuneBtn = androidx.savedstate.a_2.c(it, R.id.tuneBtn) as ImageButton?
                    ?: missingView(it, R.id.tuneBtn)
                val switchBtn = androidx.savedstate.a_2.c(it, R.id.vrBtn) as ImageButton?
                    ?: missingView(it, R.id.vrBtn)

                fragment.controlsBinding = ControlsBinding(it as ConstraintLayout, galleryBtn,
                    modeBtn, recordBtn, timerText, tuneBtn, switchBtn)

                view.requestApplyInsets()

                // The tune button is wired in every mode with code 0. The gallery button gets code
                // 1 only in NORMAL mode.
                tuneBtn.setOnClickListener(OverlayClickListener(fragment, 0))
                recordBtn.setOnClickListener(RecordClickAction(fragment)::onClick)
                if (fragment.mode == OverlayFragment.Mode.NORMAL) {
                    recordBtn.setRecMode(preferences.recordMode)

                    // The mode toggle starts checked only when the saved record mode is STILL.
                    modeBtn.isChecked = preferences.recordMode == RecMode.STILL
                    modeBtn.setOnCheckedChangeListener(CheckedChangeListener(preferences, recordBtn))

                    fragment.recorder.b(ShutterStateListener(recordBtn, modeBtn, fragment))

                    // The switch button shows only when h8.b_2.p returns true for fragment.y().
                    switchBtn.visibility = if (!h8.b_2.p(fragment.y())) View.GONE else View.VISIBLE

                    galleryBtn.setOnClickListener(OverlayClickListener(fragment, 1))
                    fragment.loadThumbnail(galleryBtn)
                } else {
                    // Outside NORMAL mode, capture is forced to still and the toggle is checked
                    // and disabled, so it cannot be changed.
                    recordBtn.setRecMode(RecMode.STILL)

                    modeBtn.isChecked = true
                    modeBtn.isEnabled = false

                    switchBtn.visibility = View.GONE

                    galleryBtn.visibility = View.GONE
                    timerText.visibility = View.GONE
                }
            }
        }

        /**
         * The Nothing return type lets this stand after ?: in place of a view. The message names
         * the missing id by its resource name.
         */
        private fun missingView(root: View, id: Int): Nothing {
            throw NullPointerException("Missing required view with ID: " +
                    root.resources.getResourceName(id))
        }
    }
}
