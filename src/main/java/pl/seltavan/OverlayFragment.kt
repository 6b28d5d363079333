/*
 * Drives a camera preview overlay that swaps its bottom area among three scenes: the controls in
 * state 1, a tuning pager in state 2, and an empty area with the top bar hidden in state 3. It
 * also answers taps and a long-press context menu, and mirrors photo and recording events from a
 * bound USB service into the controls. sceneState is the shared value every path reads. Moving to
 * state 1 is posted as handler message 2 after 100 ms, and moving to state 3 animates at once and
 * then posts message 1 to apply immersive flags. onCreate picks the mode and start state,
 * onViewCreated builds scenes from that state, and onStart attaches service feeds that onStop
 * drops. In image-capture mode a saved photo is returned to the calling activity, which then
 * finishes.
 */
package pl.seltavan

import app.analytics.AnalyticsLogger as Analytics
import app.analytics.DvrErrorDialog
import app.binding.LutErrorHandler
import app.binding.ViewBindingRunnable
import android.Manifest
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.provider.MediaStore
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import app.usb.CaptureListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import app.timing.Optional as DeviceHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import kotlinx.coroutines.launch
import timber.log.Timber
import app.lut.LutPickerPage
import app.lut.LutStorage
import app.capture.MediaStoreUtils
import app.notification.NotificationQueue
import permission.PermissionHelper
import pl.seltavan.visuals.AnimatedButton
import pl.seltavan.visuals.AudioVolumeMeterView
import app.render.QuadRenderer
import scope.ScopeFragment
import app.camera.settings.AppSettings
import tuning.TunableFactory as ControlScanner
import tuning.PlaceholderTuning
import tuning.Tunable
import tuning.TuningGroupAdapter
import tuning.TuningGroupAdapter.ControlGroup
import app.camera.ui.CaptureMode
import app.camera.ui.CircleCropTransformation
import ui.ColorProperties
import app.camera.ui.GestureTarget
import util.applyMenuStyle
import app.util.showDialog
import app.ui.binding.OverlayBinding
import pl.seltavan.databinding.TuningBinding
import pl.seltavan.databinding.ControlsBinding
import pl.seltavan.visuals.AdjustSlider
import kotlin.math.min

/**
 * Acts as its own Handler.Callback so the delayed scene messages land in handleMessage, as the
 * CaptureListener for photo and recording events, and as the GestureTarget for taps, presses and
 * the lock flag.
 */
class OverlayFragment : Fragment(), Handler.Callback, CaptureListener, GestureTarget {

    /**
     * CAPTURE_IMAGE keeps onTap from hiding the controls and makes onImageSaved hand a result back
     * and finish the activity.
     */
    enum class OverlayMode {
        NORMAL, CAPTURE_IMAGE
    }

    /**
     * Messages posted here go to handleMessage: what 1 applies immersive flags and what 2 animates
     * back to scene1.
     */
    private val handler: Handler = Handler(this)
    /**
     * Created on first access; its binder is cast to UsbServiceApi wherever the service is needed
     * and is treated as possibly null.
     */
    val recordingSession: UsbServiceFragment by lazy {
        UsbServiceFragment.obtain(this)
    }
    /**
     * Registered as a field because result launchers must be registered before the fragment is
     * created. Whatever the user answers, the callback clicks the record button again if the
     * controls are bound.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            controls?.recordBtn?.performClick()
        }

    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val mediaSaver: LutStorage by lazy {
        LutStorage(requireContext())
    }
    /**
     * A null uri, such as from a cancelled pick, is ignored; otherwise the import runs in a
     * lifecycle-bound coroutine with LutErrorHandler in its context.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { lifecycleScope.launch(LutErrorHandler(this)) { mediaSaver.importLut(it) } }
        }
    /**
     * Written only in onCreate, from saved state or the launching intent.
     */
    var overlayMode: OverlayMode = OverlayMode.NORMAL
        private set
    /**
     * The EXTRA_OUTPUT target of a capture intent; while null, onImageSaved returns a small bitmap
     * in the result's "data" extra instead.
     */
    var outputUri: Uri? = null
        private set
    /**
     * 1 shows the controls, 2 the tuning pager and 3 an empty bottom area with the top bar hidden.
     * It is public so resetScene can set it.
     */
    var sceneState = 1
    /**
     * Holds subscriptions tied to the current view tree; cleared in onViewCreated and in
     * onDestroyView.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds subscriptions to the service feeds; cleared in onStop, so they only live between
     * onStart and onStop.
     */
    val recordingDisposables = CompositeDisposable()
    val preferences: AppSettings by lazy {
        AppSettings(requireContext())
    }

    /**
     * The last press position, kept as the fallback origin for the scope window when no saved
     * bounds exist.
     */
    private val touchPoint = PointF()

    /**
     * Flipped here only by the lock menu item.
     */
    override var isLocked: Boolean = false

    private lateinit var binding: OverlayBinding
    /**
     * Non-null only while tuningScene is entered: its enter action sets it and its exit action
     * clears it.
     */
    private var tuningBinding: TuningBinding? = null
    private lateinit var scene1: Scene
    private lateinit var tuningScene: Scene
    private lateinit var scene3: Scene
    private lateinit var topTransition: Transition
    private lateinit var bottomTransition: Transition
    private lateinit var bottomVuTransition: Transition
    /**
     * This index and tuningItemIndex survive recreation through the saved bundle, so the pager
     * reopens on the same group and item.
     */
    private var tuningGroupIndex = 0
    private var tuningItemIndex = 0
    /**
     * Every use below goes through a safe call or an early return, so events that arrive while it
     * is null leave the controls untouched.
     */
    var controls: ControlsBinding? = null

    /**
     * On any defined orientation the view tree is rebuilt in place rather than recreated. The old
     * children are dropped, a new binding is inflated into the same root, and onViewCreated runs
     * again for the current sceneState. onCreateView is not run again, so the service listener
     * stays registered once.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) {
            val root = view as ViewGroup? ?: return
            root.removeAllViews()
            binding = OverlayBinding.inflate(layoutInflater, root, true)
            onViewCreated(binding.root, null)
        }
    }

    /**
     * The point is stored before the menu opens, so a scope started from the menu can be placed
     * there. From API 24 the menu is anchored at the point.
     */
    override fun pressAt(x: Float, y: Float) {
        Timber.d("showOverlayMenu($x, $y)")
        touchPoint.set(x, y)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view?.showContextMenu(x, y)
        } else {
            view?.showContextMenu()
        }
    }

    /**
     * Menus for any other registered view are skipped. Checked states are taken from current facts
     * each time: whether the scope fragment is present, the lock flag, and the stored grid type.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (v != view)
            return
        requireActivity().menuInflater.inflate(R.menu.overlay_menu, menu)

        // The waveform scope needs OpenGL ES 3.1
        val am = requireContext().getSystemService(ActivityManager::class.java)
        // If no ActivityManager or configuration info is available, the version counts as 0 and
        // the waveform item is removed.
        if ((am?.deviceConfigurationInfo?.reqGlEsVersion ?: 0) >= 0x30001) {
            val scopeItem = menu.findItem(R.id.waveformItem)
            scopeItem.isChecked = parentFragmentManager.findFragmentByTag("FloatingFrameFragment") != null
        } else {
            menu.removeItem(R.id.waveformItem)
        }
        menu.findItem(R.id.lockTouchItem).isChecked = isLocked
        menu.findItem(R.id.grid3x3Item).isChecked = preferences.gridType == QuadRenderer.CropMode.RuleOfThirds
        applyMenuStyle(menu, requireContext())

        // Logged every time the menu opens, not only on a selection.
        Analytics.analytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, "overlay_menu") }
        )
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Locking hides the controls by going to state 3; unlocking returns to state 1.
            R.id.lockTouchItem -> {
                item.isChecked = !item.isChecked
                isLocked = item.isChecked
                if (item.isChecked) {
                    switchToScene(3)
                    Analytics.logOverlayMenuSelect("lock")
                } else
                    switchToScene(1)
                return true
            }
            // The new grid choice is stored as a string preference and pushed to the stream
            // reader. If the service is not bound, only the preference changes.
            R.id.grid3x3Item -> {
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    Analytics.logOverlayMenuSelect("grid3x3")
                }
                val cropMode = if (item.isChecked) QuadRenderer.CropMode.RuleOfThirds else QuadRenderer.CropMode.None
                preferences.prefs.edit {
                    // Only the two modes chosen just above can reach this when.
                    when (cropMode) {
                        QuadRenderer.CropMode.None -> putString("pref_grid_type", "none")
                        QuadRenderer.CropMode.RuleOfThirds -> putString("pref_grid_type", "thirds")
                        else -> {}
                    }
                }
                // A null binder skips the live update; the stored preference still applies.
                val service = recordingSession.binder as UsbServiceApi?
                service?.videoStreamReader?.updateParams(1) {
                    it.putSerializable("GRID_TYPE", cropMode)
                }
            }
            // Turning the scope on goes through showWaveform. Turning it off clears the preference
            // and dismisses the fragment found under the shared tag, if that fragment is a
            // ScopeFragment.
            R.id.waveformItem -> {
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    showWaveform()
                    Analytics.logOverlayMenuSelect("waveform")
                } else {
                    preferences.setScopeWaveformEnabled(false)
                    val frag = parentFragmentManager.findFragmentByTag("FloatingFrameFragment")
                    if (frag is ScopeFragment) {
                        ScopeFragment.dismiss(frag)
                    }
                }
                return true
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * A saved bundle takes priority over the intent, so a recreated fragment keeps its mode and
     * output target even if the activity intent changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The cast needs the "overlay" key, which onSaveInstanceState always writes.
            overlayMode = savedInstanceState.getSerializable("overlay") as OverlayMode
            outputUri = savedInstanceState.getParcelable(MediaStore.EXTRA_OUTPUT)
            tuningGroupIndex = savedInstanceState.getInt("selectedTuningGroup", 0)
            tuningItemIndex = savedInstanceState.getInt("selectedTuningItem", 0)
        } else {
            val intent = requireActivity().intent
            if (intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                overlayMode = OverlayMode.CAPTURE_IMAGE
                outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
            }
        }
        // Attach action start_fullscreen (2) starts with the controls hidden (state 3). Everything
        // else starts in state 1.
        sceneState = when (preferences.attachAction) {
            2 -> 3
            else -> 1
        }
        // Any non-normal mode forces state 1. For example, attach action 2 in capture mode still
        // starts with the controls shown.
        if (overlayMode != OverlayMode.NORMAL)
            sceneState = DEFAULT_STATE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = OverlayBinding.inflate(inflater, container, false)
        // The listener is added once the binder is available; onDestroyView removes it the same
        // way.
        recordingSession.whenBound { binder -> binder.addListener(this) }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
        recordingSession.whenBound { binder -> binder.removeListener(this) }
    }

    /**
     * The keys match the ones onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("overlay", overlayMode)
        outState.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri)
        outState.putInt("selectedTuningGroup", tuningGroupIndex)
        outState.putInt("selectedTuningItem", tuningItemIndex)
    }

    /**
     * Builds all three scenes on the bottom area. scene1 fills in through its ViewBindingRunnable
     * enter action. The tuning scene binds its first child on enter and releases it on exit.
     * scene3 has no layout and clears the area when entered. Each then enters its initial state
     * without animation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appSettings = AppSettings(requireContext())
        // Cleared first because onConfigurationChanged calls this again on a live fragment, and
        // the notification subscription below would otherwise be added twice.
        compositeDisposable.clear()
        scene1 = Scene.getSceneForLayout(binding.bottomContent as ViewGroup, R.layout.scene_bottom, requireContext())
        scene1.setEnterAction(ViewBindingRunnable(binding, this, view, appSettings, 0))
        tuningScene = Scene.getSceneForLayout(binding.bottomContent as ViewGroup, R.layout.scene_tuning, requireContext())
        tuningScene.setEnterAction {
            tuningBinding = TuningBinding.bind(tuningScene.sceneRoot.getChildAt(0))
        }
        tuningScene.setExitAction {
            tuningBinding = null
        }
        val bottomContent = binding.bottomContent as ViewGroup
        scene3 = Scene(bottomContent)
        scene3.setEnterAction {
            bottomContent.removeAllViews()
        }
        val transitionInflater = TransitionInflater.from(requireContext())
        bottomTransition = transitionInflater.inflateTransition(R.transition.overlay_bottom_trans)
        // The tuning pager's inner views stay out: a disappearing one is put back into its parent,
        // which ViewPager2 refuses.
        bottomTransition.excludeChildren(ViewPager2::class.java, true)
        topTransition = transitionInflater.inflateTransition(R.transition.overlay_top_trans)
        bottomVuTransition = transitionInflater.inflateTransition(R.transition.overlay_bottom2_trans)
        // State 1 sets layout flags only, so content lays out behind the system bars while the
        // bars stay visible. State 2 enters once the controls have been scanned, and if no device
        // is present the bottom area stays as it is.
        when (sceneState) {
            1 -> {
                sceneState = 1
                this.view?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                scene1.enter()
                binding.topContent.visibility = View.VISIBLE
                binding.vuContent?.visibility = View.VISIBLE
            }
            2 -> {
                goToTuningScene { groups ->
                    tuningScene.enter()
                    setupTuningScene(groups)
                }
            }
            3 -> {
                sceneState = 3
                // Any transition still running on the bottom root is ended before the scene
                // changes.
                TransitionManager.endTransitions(scene3.sceneRoot)
                scene3.enter()
                binding.topContent.visibility = View.GONE
                binding.vuContent?.visibility = View.GONE
                scheduleSceneUpdate()
            }
        }
        // The visibility is set once now, and then again on each queue event by re-reading whether
        // the queue is empty.
        binding.warningBtn.visibility = if (NotificationQueue.isEmpty()) View.GONE else View.VISIBLE
        NotificationQueue.eventBus.subscribe { _ ->
            binding.warningBtn.visibility = if (NotificationQueue.isEmpty()) View.GONE else View.VISIBLE
        }.addTo(compositeDisposable)
        (binding.screenLockBtn as AnimatedButton).isChecked = appSettings.prefs.getInt("pref_screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        binding.vuMeter.visibility = if (appSettings.isAudioLoopbackEnabled) View.VISIBLE else View.GONE
        // A bottom inset of at least 20 px pads the top bar by the insets, with the bottom reduced
        // by 10. For example, insets of 0, 63, 0 and 126 give a bottom padding of 116. Smaller
        // bottom insets leave the padding unchanged, and the insets are returned unconsumed.
        binding.topContent.setOnApplyWindowInsetsListener { v, it ->
            if (it.systemWindowInsetBottom >= 20)
                v.setPadding(it.systemWindowInsetLeft, it.systemWindowInsetTop, it.systemWindowInsetRight, it.systemWindowInsetBottom - 10)
            it
        }
        // Long clicks are turned off, so the menu opens only through pressAt.
        registerForContextMenu(view)
        view.isLongClickable = false
    }

    override fun onStart() {
        super.onStart()
        // galleryBtn exists only once scene1 has bound the controls.
        if (sceneState == DEFAULT_STATE) {
            controls?.galleryBtn?.let { loadLastPhotoThumbnail(it) }
        }
        // The scope is restored only if it is enabled and not already present, which avoids a
        // second copy after recreation.
        if (preferences.prefs.getBoolean("pref_scope_waveform_enabled", false)
                && parentFragmentManager.findFragmentByTag("FloatingFrameFragment") == null) {
            showWaveform()
        }
        binding.vuMeter.visibility = if (preferences.isAudioLoopbackEnabled) View.VISIBLE else View.GONE
        // Syncs the timer with a recording that may have started or stopped while the fragment was
        // stopped.
        recordingSession.whenBound { binder -> updateRecordingTimer(binder) }
        // The meter shows the engine's output levels while started; onStop clears the feed.
        recordingSession.whenBound { binder -> binder.audioController.observeVolume().observeOn(AndroidSchedulers.mainThread())
            .subscribe { (binding.vuMeter as AudioVolumeMeterView).setLevels(it[0], it[1]) }.addTo(recordingDisposables) }
    }

    override fun onStop() {
        super.onStop()
        recordingDisposables.clear()
    }

    /**
     * Below OpenGL ES 3.1 nothing is added and the preference is left as it is. Saved bounds are a
     * flattened Rect string. If they are missing or do not parse, the rect takes its left and top
     * from the last press, with right and bottom set to 0. The tag matches the one every other
     * lookup uses.
     */
    private fun showWaveform() {
        // The waveform scope needs OpenGL ES 3.1
        val am = requireContext().getSystemService(ActivityManager::class.java)
        if ((am?.deviceConfigurationInfo?.reqGlEsVersion ?: 0) >= 0x30001) {
            preferences.setScopeWaveformEnabled(true)
            val rect = Rect.unflattenFromString(preferences.prefs.getString("pref_scope_bounds", "")) ?: Rect(touchPoint.x.toInt(), touchPoint.y.toInt(), 0, 0)
            val fragment = ScopeFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("rect", rect)
            }
            parentFragmentManager.commit {
                add(R.id.floatingContainer, fragment, "FloatingFrameFragment")
            }
        }
    }

    /**
     * Does nothing if the target is already current, and handles only states 1 and 3; state 2 is
     * entered through resetScene. Each branch cancels the other branch's pending message. For
     * example, tapping to hide and then to show within 100 ms drops the queued immersive change,
     * so the bars do not vanish right after coming back.
     */
    fun switchToScene(targetState: Int) {
        if (targetState == sceneState)
            return
        when (targetState) {
            1 -> {
                sceneState = 1
                view?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                handler.removeMessages(1)
                // The animated return to scene1 happens in handleMessage 100 ms later.
                handler.sendEmptyMessageDelayed(2, 100)
            }
            3 -> {
                sceneState = 3
                TransitionManager.endTransitions(scene3.sceneRoot)
                TransitionManager.go(scene3, bottomTransition)
                TransitionManager.beginDelayedTransition(binding.topContent, topTransition)
                binding.topContent.visibility = View.GONE
                binding.vuContent?.let {
                    TransitionManager.beginDelayedTransition(it, bottomVuTransition)
                    it.visibility = View.GONE
                }
                scheduleSceneUpdate()
            }
        }
    }

    /**
     * Cancels a pending return to scene1 so it cannot undo a hide, then applies the immersive
     * flags after 100 ms.
     */
    private fun scheduleSceneUpdate() {
        handler.removeMessages(2)
        handler.sendEmptyMessageDelayed(1, 100)
    }

    /**
     * Returns false for any other message so the handler can handle it itself.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                // Hides the navigation and status bars in sticky immersive mode while keeping a
                // stable layout.
                view?.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            2 -> {
                // Going to scene1 exits the tuning scene if it was showing, which clears
                // tuningBinding.
                TransitionManager.go(scene1, bottomTransition)
                TransitionManager.beginDelayedTransition(binding.topContent, topTransition)
                binding.topContent.visibility = View.VISIBLE
                binding.vuContent?.let {
                    TransitionManager.beginDelayedTransition(it, bottomVuTransition)
                    it.visibility = View.VISIBLE
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Must run after tuningScene has entered, because it reads tuningBinding through a non-null
     * assertion. The adapter, slider and pager are wired together here, and the saved group and
     * item are restored.
     */
    private fun setupTuningScene(groups: Array<ControlGroup<Tunable>>) {
        val tuningBinding = this.tuningBinding!!
        val ctls = binding.adjuster as AdjustSlider
        val adapter = TuningGroupAdapter(groups, ctls, tuningBinding.tuneControls)
        val vp = tuningBinding.tuningView
        val ba = tuningBinding.backArrow
        val na = tuningBinding.nextArrow
        if (tuningGroupIndex < groups.size)
            // The saved item is clamped to the group's last index. For example, saved item 5 in a
            // group of 3 items becomes 2. An out-of-range saved group is skipped.
            groups[tuningGroupIndex].selectedIndex = min(tuningItemIndex, groups[tuningGroupIndex].items.size - 1)
        // While the slider is showing, the pager is made invisible but still keeps its space.
        ctls.showChangeListener = AdjustSlider.OnShowChangeListener { shown ->
            tuningBinding.tuningView.visibility = if (shown) View.INVISIBLE else View.VISIBLE
        }
        vp.adapter = adapter
        // The arrows hide at the ends. With 3 groups, page 0 hides the back arrow and page 2 hides
        // the next arrow.
        val cb = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tuningGroupIndex = position
                ba.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
                na.visibility = if (position != adapter.groups.size - 1) View.VISIBLE else View.INVISIBLE
            }
        }
        vp.registerOnPageChangeCallback(cb)
        // Item picks update both indices, so the next save restores the same item.
        adapter.selectionListener = { group, item ->
            tuningGroupIndex = group
            tuningItemIndex = item
        }
        vp.setCurrentItem(tuningGroupIndex, false)
        // With a single group, both arrows stay hidden no matter which page is selected.
        if (adapter.groups.size <= 1) {
            ba.visibility = View.INVISIBLE
            na.visibility = View.INVISIBLE
        }
        ba.setOnClickListener { vp.setCurrentItem(vp.currentItem - 1, true) }
        na.setOnClickListener { vp.setCurrentItem(vp.currentItem + 1, true) }
    }

    /**
     * State 1 hides the controls only in normal mode, so a capture request always keeps its
     * controls. Both other states return to state 1.
     */
    override fun onTap() {
        when (sceneState) {
            1 -> {
                if (overlayMode == OverlayMode.NORMAL)
                    switchToScene(3)
            }
            2 -> switchToScene(1)
            3 -> switchToScene(1)
            else -> {}
        }
    }

    /**
     * A null view is ignored. A null uri shows the gallery icon instead of a photo. Otherwise the
     * image is fitted, center-cropped and circle-cropped with no placeholder or fade.
     */
    private fun setThumbnail(view: ImageView?, uri: Uri?) {
        if (view == null) return
        if (uri != null) {
            Picasso.get().load(uri)
                .noPlaceholder()
                .fit()
                .centerCrop()
                .noFade()
                .transform(CircleCropTransformation())
                .into(view, null)
        } else {
            view.setImageResource(R.drawable.ic_baseline_photo_library_24)
        }
    }

    /**
     * Before Android Q, reading the latest media entry needs READ_EXTERNAL_STORAGE; without it,
     * the icon is shown.
     */
    fun loadLastPhotoThumbnail(view: ImageView) {
        val context = view.context
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            !PermissionHelper.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            setThumbnail(view, null)
        } else {
            setThumbnail(view, MediaStoreUtils.findLatestUri(context))
        }
    }

    /**
     * Without bound controls nothing happens, including the capture-mode result. Otherwise the
     * gallery thumbnail updates and the photo plays a flash effect before shrinking.
     */
    override fun onImageSaved(uri: Uri?, bitmap: Bitmap) {
        Timber.d("photo taken at $uri")
        val controls = controls ?: return
        setThumbnail(controls.galleryBtn, uri)

        val rect = Rect()
        controls.galleryBtn.getGlobalVisibleRect(rect)

        binding.stillImage.setImageBitmap(bitmap)
        binding.stillImage.pivotX = rect.centerX().toFloat()
        binding.stillImage.pivotY = rect.centerY().toFloat()
        // The scale is reset because the previous animation ended at 0.
        binding.stillImage.scaleX = 1f
        binding.stillImage.scaleY = 1f
        val animatorSet = AnimatorSet()
        // The background flashes white, black and white over 250 ms. Afterwards the image shrinks
        // to 0 over 300 ms, around a pivot taken from the gallery button's window rect.
        animatorSet.playSequentially(ObjectAnimator.ofPropertyValuesHolder(binding.stillImage, PropertyValuesHolder.ofInt(ColorProperties.BACKGROUND_COLOR, Color.WHITE, Color.BLACK, Color.WHITE)).apply {
            setEvaluator(ArgbEvaluator())
            duration = 250
        }, ObjectAnimator.ofPropertyValuesHolder(binding.stillImage, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f)).apply {
            duration = 300
        })
        animatorSet.start()
        // With no output uri, the caller gets a bitmap scaled to 128 px wide that keeps its aspect
        // ratio. For example, 1920x1080 scales by 0.0667 to 128x72. With an output uri, only
        // RESULT_OK is set.
        if (overlayMode == OverlayMode.CAPTURE_IMAGE) {
            if (outputUri == null) {
                val scale = 128.0f / bitmap.width
                val activity = requireActivity()
                val resultIntent = Intent()
                val thumbBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt(),
                    (bitmap.height * scale).toInt(),
                    true
                )
                activity.setResult(Activity.RESULT_OK, resultIntent.putExtra("data", thumbBitmap))
            } else {
                requireActivity().setResult(Activity.RESULT_OK)
            }
            requireActivity().finish()
        }
    }

    /**
     * The base is set back by the wall-clock time since binder.timestamp, so the display counts
     * from the start of recording. For example, a start 90 s ago gives a base of elapsedRealtime
     * minus 90000 and a display of 01:30.
     */
    fun updateRecordingTimer(binder: UsbServiceApi) {
        if (binder.isRunning) {
            controls?.timerText?.let { it.base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - binder.timestamp) }
            controls?.timerText?.visibility = View.VISIBLE
            controls?.timerText?.start()
        } else {
            controls?.timerText?.stop()
            controls?.timerText?.visibility = View.GONE
        }
    }

    /**
     * While recording, the record button is switched to video and enabled, and the mode button is
     * unchecked and disabled.
     */
    override fun onStarted(binder: UsbServiceApi) {
        Timber.d("onStartRecording")
        controls?.let {
            it.recordBtn.recMode = CaptureMode.VIDEO
            it.recordBtn.updateForeground(binder.isRunning, true)
            it.recordBtn.refreshOverlay()
            it.recordBtn.isEnabled = true
            it.modeBtn.isEnabled = false
            it.modeBtn.isChecked = false
        }
        updateRecordingTimer(binder)
    }

    /**
     * Both buttons are enabled again, and the throwable, which may be null, is passed to the error
     * dialog under "exception".
     */
    override fun onFailed(binder: UsbServiceApi, e_: Throwable?) {
        controls?.let {
            it.modeBtn.isEnabled = true
            it.recordBtn.isEnabled = true
            it.recordBtn.refreshOverlay()
        }

        val dlgFragment = DvrErrorDialog()
        val bundle = Bundle()
        bundle.putSerializable("exception", e_)
        dlgFragment.arguments = bundle
        dlgFragment.showDialog(parentFragmentManager, "Rec Error Dialog")
    }

    /**
     * The last uri becomes the thumbnail, and an empty list keeps the old one. In
     * picture-in-picture mode on API 24 and up, the record button foreground and the timer are
     * left unchanged.
     */
    override fun onFilesReady(oldBinder: UsbServiceApi, uris: List<Uri>) {
        Timber.d("onStopRecording")
        val controls = controls
        controls?.recordBtn?.isEnabled = true
        controls?.modeBtn?.isEnabled = true
        controls?.recordBtn?.refreshOverlay()
        if (uris.isNotEmpty()) {
            setThumbnail(controls?.galleryBtn, uris.last())
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
            !requireActivity().isInPictureInPictureMode) {
            controls?.recordBtn?.updateForeground(oldBinder.isRunning, true)
            updateRecordingTimer(oldBinder)
        }
    }

    /**
     * Nothing happens, and the callback never runs, without a present device; an unbound service
     * yields an empty holder. The scan runs in a lifecycle-bound coroutine, so the callback only
     * runs while the fragment's lifecycle is active.
     */
    private fun goToTuningScene(callback: (Array<ControlGroup<Tunable>>) -> Unit) {
        val service = recordingSession.binder as UsbServiceApi?
        val deviceHolder = service?.videoDevices ?: DeviceHolder()
        if (deviceHolder.isPresent()) {
            val scanner = ControlScanner(deviceHolder.get())
            lifecycleScope.launch {
                val cameraControls = scanner.fetchCameraControls()
                val processingControls = scanner.fetchProcessingControls()
                scanner.scanUnknownControls()
                val extraControls = listOf<Tunable>(
                    LutPickerPage(deviceHolder.get(), pickImageLauncher, mediaSaver, (recordingSession.binder!! as UsbServiceApi).videoStreamReader),
                    PlaceholderTuning(deviceHolder.get(), 1, R.drawable.ic_baseline_flip_24, R.string.horizontal_flip),
                    PlaceholderTuning(deviceHolder.get(), 2, R.drawable.ic_flip_v, R.string.vertical_flip)
                )
                // Groups are ordered processing, camera, then extras, and empty scans are skipped.
                // The extras group is always added, so there is at least one group. For example,
                // no processing controls and 5 camera controls give 2 groups.
                val groups = ArrayList<ControlGroup<Tunable>>()
                if (processingControls.isNotEmpty()) {
                    groups.add(ControlGroup(processingControls))
                }
                if (cameraControls.isNotEmpty()) {
                    groups.add(ControlGroup(cameraControls))
                }
                groups.add(ControlGroup(extraControls))
                callback(groups.toTypedArray())
            }
        }
    }

    companion object {
        /**
         * onCreate and onStart use this as the controls-showing state.
         */
        const val DEFAULT_STATE = 1

        /**
         * Toggles the tuning pager. From state 2 it goes back to 1, through the delayed message.
         * From any other state it scans first and sets state 2 only when the animated transition
         * starts, so an absent device leaves the state unchanged.
         */
        fun resetScene(scene: OverlayFragment) {
            when (scene.sceneState) {
                2 -> scene.switchToScene(1)
                else -> scene.goToTuningScene { groups ->
                    scene.sceneState = 2
                    TransitionManager.go(scene.tuningScene, scene.bottomTransition)
                    scene.setupTuningScene(groups)
                }
            }
        }
    }
}
