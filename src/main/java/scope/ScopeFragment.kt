/*
 * Shows a floating panel that can be dragged, and resized through its scale callbacks, whose
 * TextureView is bound to the USB service's video stream reader to draw a waveform. onCreateView
 * builds the binding by hand, places the root at the "rect" argument and starts an inactivity
 * timer; onViewCreated routes touches to DragGestureListener, and every touch restarts that timer.
 * When the timer fires or the close item is picked, dismiss clears the waveform preference, starts
 * a shrinking circular reveal and hands DismissAction to the animator's end listener.
 * WaveformSettingAction and WaveformSpinnerListener read and write the stored waveform type.
 */
package scope

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.func.Supplier0
import pl.seltavan.databinding.FloatingFrameBinding
import pl.seltavan.R
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import app.camera.settings.AppSettings
import app.render.WaveformGpu.WaveformType
import app.camera.ui.AnimatorEndCallback
import app.camera.ui.CircularRevealOnLayout
import app.util.device.CameraUtils
import kotlin.math.hypot
import kotlin.math.min

class ScopeFragment : Fragment() {

  private lateinit var binding: FloatingFrameBinding

  private val mainHandler = Handler(Looper.getMainLooper())
  private val usbService by lazy {
    UsbServiceFragment.obtain(this)
  }
  /**
   * Public so dismiss, WaveformSettingAction and WaveformSpinnerListener can reach prefs; created
   * on first use, and requireContext throws if the fragment is not attached then.
   */
  val preferences by lazy {
    AppSettings(requireContext())
  }

  /**
   * The same Runnable instance is posted and removed, which is what lets removeCallbacks cancel a
   * pending dismiss.
   */
  private val hideRunnable = Runnable { dismiss(this) }

  override fun onContextItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == R.id.closeItem) {
      dismiss(this)
      true
    } else {
      false
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
    val view = inflater.inflate(R.layout.floating_frame, container, false)
    val root = view as RelativeLayout
    // id follows the child being looked up, so the exception below names the first one missing.
    var id = R.id.statusBar
    val statusBar = ViewBindings.findChildViewById<LinearLayout>(view, R.id.statusBar)
    if (statusBar != null) {
      id = R.id.textureView
      val textureView = ViewBindings.findChildViewById<TextureView>(view, R.id.textureView)
      if (textureView != null) {
        id = R.id.waveformModes
        val waveformModes = ViewBindings.findChildViewById<Spinner>(view, R.id.waveformModes)
        if (waveformModes != null) {
          binding = FloatingFrameBinding(root, statusBar, textureView, waveformModes)

          // A missing "rect" argument falls back to an empty Rect, which places the panel at 0,0.
          val bounds = arguments?.getParcelable<Rect>("rect") ?: Rect()
          binding.root.x = bounds.left.toFloat()
          binding.root.y = bounds.top.toFloat()
          binding.root.addOnLayoutChangeListener(BoundsClamper())
          binding.root.addOnLayoutChangeListener(CircularRevealOnLayout())
          // Removing before posting keeps at most one pending dismiss for this runnable.
          mainHandler.removeCallbacks(hideRunnable)
          mainHandler.postDelayed(hideRunnable, INACTIVITY_LIMIT)
          return binding.root
        }
      }
    }
    val resourceName = view.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: $resourceName")
  }

  override fun onPause() {
    super.onPause()

    // Saves the view's visible rectangle in global coordinates under pref_scope_bounds; nothing is
    // saved when there is no view.
    getView()?.let {
      val rect = Rect().also { r -> it.getGlobalVisibleRect(r) }
      preferences.prefs.edit()
        .putString("pref_scope_bounds", rect.flattenToString())
        .apply()
    }
  }

  override fun onDestroyView() {
    // Cancels the pending auto-dismiss so it does not fire once the view is gone.
    mainHandler.removeCallbacks(hideRunnable)
    super.onDestroyView()
  }

  /**
   * Positions use raw screen coordinates minus the offset captured at touch down, so the panel
   * keeps its grip point under the finger.
   */
  inner class DragGestureListener(private val view: View) : GestureDetector.SimpleOnGestureListener(),
    ScaleGestureDetector.OnScaleGestureListener {
    private val touchOffset = PointF()

    override fun onDown(e: MotionEvent): Boolean {
      // Touching at raw 300,200 while the view sits at 250,150 stores an offset of 50,50.
      touchOffset[e.rawX - view.x] = e.rawY - view.y
      return true
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, dx: Float, dy: Float): Boolean {
      val parent = view.parent as View?
      var x = e2.rawX - touchOffset.x
      var y = e2.rawY - touchOffset.y
      if (parent != null) {
        x = CameraUtils.clampFloat(x, 0f, parent.width.toFloat() - view.width)
        y = CameraUtils.clampFloat(y, 0f, parent.height.toFloat() - view.height)
      }
      view.x = x
      view.y = y
      return true
    }

    override fun onLongPress(e: MotionEvent) {
      // showContextMenu(x, y) exists only from API 24, so older versions show no menu on a long
      // press.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        view.showContextMenu(e.x, e.y)
      }
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
      return true
    }

    /**
     * Scales each side by the ratio of current to previous span, clamped between the view's
     * minimum size and the display size; width 400 with the span going from 200 to 250 becomes
     * 500.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
      val params = view.layoutParams as ViewGroup.LayoutParams
      val display = Point()
      view.display.getSize(display)
      val width = CameraUtils.clampInt(
        (params.width.toFloat() * (detector.currentSpanX / detector.previousSpanX)).toInt(),
        view.minimumWidth,
        display.x
      )
      val height = CameraUtils.clampInt(
        (params.height.toFloat() * (detector.currentSpanY / detector.previousSpanY)).toInt(),
        view.minimumHeight,
        display.y
      )
      // keep the view centred while it grows or shrinks
      view.x -= (width - params.width) / 2
      view.y -= (height - params.height) / 2
      // The shift above uses the old size, so it must come before the params change; width 400 to
      // 500 moves x left by 50.
      params.width = width
      params.height = height
      view.layoutParams = params
      return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
      // No action is needed
    }
  }

  /**
   * After each layout, pulls the view left or up when its right or bottom edge passes the
   * parent's; it only lowers x and y, so a negative position is left as it is.
   */
  class BoundsClamper : View.OnLayoutChangeListener {
    override fun onLayoutChange(
      v: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int
    ) {
      val parent = v.parent as View?
      if (parent != null) {
        v.x = min(v.x, parent.width.toFloat() - v.width)
        v.y = min(v.y, parent.height.toFloat() - v.height)
      }
    }
  }

  override fun onViewCreated(view: View, state: Bundle?) {
    val detector = GestureDetector(view.context, DragGestureListener(view))
    // Returns what GestureDetector reports; onDown always returns true, so the view keeps getting
    // the rest of each gesture.
    view.setOnTouchListener { _: View, event: MotionEvent ->
      // reset the timer
      mainHandler.removeCallbacks(hideRunnable)
      mainHandler.postDelayed(hideRunnable, INACTIVITY_LIMIT)
      detector.onTouchEvent(event)
    }
    view.setOnGenericMotionListener { _: View?, event: MotionEvent -> detector.onGenericMotionEvent(event) }

    binding.textureView.isOpaque = false
    // The texture view shows the waveform (SURFACE_TYPE 4); the spinner picks its type.
    usbService.whenBound { api: UsbServiceApi ->
      api.videoStreamReader.bindTextureView(binding.textureView, WaveformSettingAction(this))
      // The spinner starts at the stored type, so its first selection event keeps it.
      val stored = Bundle().also(WaveformSettingAction(this)).getSerializable("WAVEFORM_TYPE") as WaveformType
      // Position equals ordinal, the reverse of WaveformSpinnerListener's mapping, so spinner
      // entries must follow WaveformType order.
      binding.waveformModes.setSelection(stored.ordinal)
      binding.waveformModes.onItemSelectedListener = WaveformSpinnerListener(this, api)
    }

    view.setOnCreateContextMenuListener { menu, _, _ ->
      requireActivity().menuInflater.inflate(R.menu.scope, menu)
    }
  }

  companion object {
    /**
     * Milliseconds without a touch before the panel dismisses itself.
     */
    private const val INACTIVITY_LIMIT = 5000L

    @JvmStatic
    fun dismiss(fragment: ScopeFragment) {
      // The preference is cleared even when there is no view, and in that case nothing here
      // removes the fragment.
      fragment.preferences.setScopeWaveformEnabled(false)
      val v = fragment.view
      if (v != null) {
        // The radius shrinks from the view's diagonal to 0 around its top-left corner; a 400 by
        // 300 view starts at 500.
        val animator = ViewAnimationUtils.createCircularReveal(
          v,
          0, 0,
          hypot(v.width.toFloat(), v.height.toFloat()), 0f
        )
        // DismissAction checks isAdded again when it runs, so a fragment that is already removed
        // is skipped.
        animator.addListener(AnimatorEndCallback(Supplier0(DismissAction(fragment))))
        animator.start()
      }
    }
  }
}
