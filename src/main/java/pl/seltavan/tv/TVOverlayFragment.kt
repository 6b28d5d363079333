/*
 * Runs the TV capture overlay: a shutter/record button, a photo/video mode toggle, a gallery
 * thumbnail, a recording timer and a warning button over the preview. Every service action goes
 * through the lazily obtained UsbServiceFragment and waits for its whenBound callback. The service
 * reports back through the CaptureListener methods, which re-enable the buttons, refresh the
 * thumbnail and timer, and animate saved photos. The overlay hides itself after 10 seconds through
 * hideRunnable on the main-thread handler, and a touch shows it again and restarts that delay.
 * binding is assigned in onCreateView and must exist before any callback or lifecycle method
 * touches it, and the subscriptions in disposables are cleared in onDestroyView.
 */
package pl.seltavan.tv

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.analytics.DvrErrorDialog
import app.camera.settings.AppSettings
import app.camera.ui.CaptureMode
import app.camera.ui.CircleCropTransformation
import ui.ColorProperties
import app.capture.MediaStoreUtils
import app.notification.NotificationQueue
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.viewbinding.ViewBindings
import android.widget.Toast
import app.analytics.AnalyticsLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.listeners.TvOverlayApiCallback
import com.squareup.picasso.Picasso
import io.reactivex.rxjava3.disposables.CompositeDisposable
import pl.seltavan.databinding.TvOverlayBinding
import timber.log.Timber
import app.usb.CaptureListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import pl.seltavan.R
import pl.seltavan.usb.UsbService
import pl.seltavan.visuals.RecModeButton
import pl.seltavan.visuals.ShutterButton

class TVOverlayFragment : Fragment(), CaptureListener {
    /**
     * Assigned only in onCreateView after all required child views are found; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: TvOverlayBinding

    /**
     * Bound to the main looper so hideRunnable changes views on the UI thread; onPause removes any
     * pending post and onResume posts it again.
     */
    val handler = Handler(Looper.getMainLooper())
    override fun onImageSaved(uri: Uri, bitmap: Bitmap) {
        Timber.d("photo taken at $uri")
        loadGalleryThumbnail(binding.galleryBtn, uri)

        // The pivot comes from the centre of the gallery button's visible rect in global
        // coordinates, so the later scale-down collapses toward that point rather than the image
        // centre.
        val boundsReceiver = Rect().also(binding.galleryBtn::getGlobalVisibleRect)
        binding.stillImageView.setImageBitmap(bitmap)
        binding.stillImageView.pivotX = boundsReceiver.centerX().toFloat()
        binding.stillImageView.pivotY = boundsReceiver.centerY().toFloat()
        // Scale is reset to 1 because the previous photo's animation left the view at scale 0.
        binding.stillImageView.scaleX = 1f
        binding.stillImageView.scaleY = 1f
        // Runs the two animations one after the other: a 250 ms white-black-white background
        // flash, then a 300 ms shrink to scale 0. ArgbEvaluator is needed because ofInt on its own
        // would interpolate the packed colour as a plain integer and pass through unrelated
        // colours.
        AnimatorSet().apply {
            playSequentially(
                ObjectAnimator.ofPropertyValuesHolder(
                    binding.stillImageView,
                    PropertyValuesHolder.ofInt(
                        ColorProperties.BACKGROUND_COLOR,
                        Color.WHITE,
                        Color.BLACK,
                        Color.WHITE
                    )
                ).setDuration(250)
                    .apply { setEvaluator(ArgbEvaluator()) }, ObjectAnimator.ofPropertyValuesHolder(
                    binding.stillImageView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f)
                ).setDuration(300)
            )
        }.start()
    }

    /**
     * Called when recording ends; re-enables both buttons and clears the busy ring. Only the last
     * uri becomes the thumbnail, and an empty list leaves the current one in place.
     */
    override fun onFilesReady(api: UsbServiceApi, files: List<Uri>) {
        Timber.d("onStopRecording")
        binding.modeBtn.isEnabled = true
        binding.recordBtn.refreshOverlay()
        binding.recordBtn.isEnabled = true
        if (files.isNotEmpty()) {
            loadGalleryThumbnail(binding.galleryBtn, files.last())
        }

        // make sure button state is up to date
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
            !requireActivity().isInPictureInPictureMode
        ) {
            // Skipped in picture-in-picture, where the controls are hidden; below API N the
            // version check short-circuits, because isInPictureInPictureMode does not exist there.
            binding.recordBtn.updateForeground(api.isRunning, true)
            updateTimer(api)
        }
    }

    override fun onStarted(api: UsbServiceApi) {
        Timber.d("onStartRecording")
        // A started recording forces VIDEO mode whatever the toggle said.
        binding.recordBtn.recMode = CaptureMode.VIDEO
        binding.recordBtn.updateForeground(api.isRunning, true)
        binding.recordBtn.refreshOverlay()
        binding.recordBtn.isEnabled = true

        // The toggle stays disabled while recording, so the mode cannot change mid-capture;
        // onFilesReady or onFailed enables it again.
        binding.modeBtn.isEnabled = false
        // Unchecking fires the listener set in onViewCreated, which also writes VIDEO into the
        // saved settings.
        binding.modeBtn.isChecked = false

        updateTimer(api)
    }

    override fun onFailed(api: UsbServiceApi, error: Throwable) {
        binding.recordBtn.refreshOverlay()
        binding.recordBtn.isEnabled = true
        binding.modeBtn.isEnabled = true

        // show exception
        DvrErrorDialog().apply {
            // The Throwable goes into the dialog arguments under the "exception" key; Throwable is
            // Serializable, so putSerializable accepts it.
            arguments = Bundle().apply { putSerializable("exception", error) }
        }.show(parentFragmentManager, "Rec Error Dialog")
    }

    /**
     * Evaluated on first getOverlayController call, not at construction.
     */
    private val controllerLazy = lazy { UsbServiceFragment.obtain(this) }
    val disposables = CompositeDisposable()

    /**
     * Registered in a property initializer so the launcher exists before the fragment is started,
     * as the Activity Result API requires.
     */
    private val galleryLauncher =
        registerForActivityResult(RequestMultiplePermissions(), ::onPermissionResult)

    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // all is true for an empty map, so an empty result, as from a cancelled request, also
        // opens the gallery.
        if (permissions.all { it.value }) {
            openGallery()
        }
    }

    /**
     * Lazy because requireContext fails until the fragment is attached.
     */
    private val topTransition = lazy {
        TransitionInflater.from(requireContext()).inflateTransition(R.transition.overlay_top_trans)
    }

    private val bottomTransition = lazy {
        TransitionInflater.from(requireContext()).inflateTransition(R.transition.overlay_bottom_trans_tv)
    }
    /**
     * Hides both halves at once without a transition; the visibility check is made on the bottom
     * half only.
     */
    val hideRunnable = Runnable {
        if (!isOverlayHidden()) {
            binding.overlayTopContent.visibility = View.GONE
            binding.overlayBottomContent.visibility = View.GONE
        }
    }
    val showOverlay = {
        TransitionManager.endTransitions(binding.overlayBottomContent)
        TransitionManager.endTransitions(binding.overlayTopContent)
        TransitionManager.beginDelayedTransition(
            binding.overlayTopContent,
            topTransition.value
        )
        TransitionManager.beginDelayedTransition(
            binding.overlayBottomContent,
            bottomTransition.value
        )
        binding.overlayTopContent.visibility = View.VISIBLE
        binding.overlayBottomContent.visibility = View.VISIBLE
    }

    /**
     * The bottom half alone decides whether the overlay counts as hidden.
     */
    fun isOverlayHidden() = binding.overlayBottomContent.visibility != View.VISIBLE
    /**
     * Returns false so the touch is not consumed and still reaches the views below.
     */
    fun onOverlayTouch(ev: MotionEvent): Boolean {
        if (isOverlayHidden()) showOverlay()
        resetHideTimer()
        return false
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.tv_overlay, container, false)
        // bind the required child views one by one; the first missing one is reported
        var missingId = R.id.galleryBtn
        val galleryBtn = ViewBindings.findChildViewById<View>(view, R.id.galleryBtn) as ImageButton?
        if (galleryBtn != null) {
            missingId = R.id.modeBtn
            val modeBtn = ViewBindings.findChildViewById<View>(view, R.id.modeBtn) as RecModeButton?
            if (modeBtn != null) {
                missingId = R.id.overlayBottomContent
                val overlayBottomContent = ViewBindings.findChildViewById<View>(view, R.id.overlayBottomContent) as ConstraintLayout?
                if (overlayBottomContent != null) {
                    missingId = R.id.overlayTopContent
                    val overlayTopContent = ViewBindings.findChildViewById<View>(view, R.id.overlayTopContent) as ConstraintLayout?
                    if (overlayTopContent != null) {
                        missingId = R.id.recordBtn
                        val recordBtn = ViewBindings.findChildViewById<View>(view, R.id.recordBtn) as ShutterButton?
                        if (recordBtn != null) {
                            missingId = R.id.settingsBtn
                            val settingsBtn = ViewBindings.findChildViewById<View>(view, R.id.settingsBtn) as ImageButton?
                            if (settingsBtn != null) {
                                missingId = R.id.stillImageView
                                val stillImage = ViewBindings.findChildViewById<View>(view, R.id.stillImageView) as ImageView?
                                if (stillImage != null) {
                                    missingId = R.id.timerText
                                    val timerText = ViewBindings.findChildViewById<View>(view, R.id.timerText) as Chronometer?
                                    if (timerText != null) {
                                        missingId = R.id.warningBtn
                                        val warningBtn = ViewBindings.findChildViewById<View>(view, R.id.warningBtn) as ImageButton?
                                        if (warningBtn != null) {
                                            // Runs only after every required child has been found.
                                            val viewBinding = TvOverlayBinding.bind(view)
                                            binding = viewBinding

                                            // Registers this overlay for capture events once the service is bound.
                                            getOverlayController().whenBound(::onBindOverlay)

                                            // Sets the initial state, then updates it on every
                                            // event bus emission; keeping the subscription in
                                            // disposables lets onDestroyView stop it.
                                            warningBtn.isVisible = !NotificationQueue.isEmpty()
                                            val observer = NotificationQueue.eventBus.subscribe {
                                                viewBinding.warningBtn.isVisible = !NotificationQueue.isEmpty()
                                            }
                                            disposables.add(observer)
                                            return viewBinding.root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Both bind handlers pass this fragment and a different integer code to TvOverlayApiCallback.
     */
    private fun onBindOverlay(api: UsbServiceApi) {
        TvOverlayApiCallback(this, 1).deliver(api)
    }

    private fun onUnbindOverlay(api: UsbServiceApi) {
        TvOverlayApiCallback(this, 0).deliver(api)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters, so the service never calls back into a destroyed view.
        getOverlayController().whenBound(::onUnbindOverlay)
        // clear disposes the subscriptions but leaves the container usable for the next view,
        // unlike dispose.
        disposables.clear()
    }

    override fun onPause() {
        super.onPause()
        // Stops a pending hide from firing while paused; onResume posts a fresh one.
        handler.removeCallbacks(hideRunnable)
    }


    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // hide all controls if in pip
        if (isInPictureInPictureMode) {
            // Entering picture-in-picture hides the controls at once without a transition; leaving
            // it shows them with the animated transition.
            if (!isOverlayHidden()) {
                binding.overlayTopContent.visibility = View.GONE
                binding.overlayBottomContent.visibility = View.GONE

            }
        } else {
            showOverlay()
        }
    }

    override fun onResume() {
        super.onResume()
        resetHideTimer()
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart")
        // Every start shows the overlay without a transition; the hide delay is restarted in
        // onResume.
        binding.overlayTopContent.visibility = View.VISIBLE
        binding.overlayBottomContent.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings = AppSettings(requireContext())
        // The saved mode sets both the shutter button and the toggle, where checked means STILL.
        binding.recordBtn.recMode = settings.recordMode
        binding.modeBtn.isChecked =
            settings.recordMode == CaptureMode.STILL
        binding.modeBtn.setOnCheckedChangeListener { _, isChecked ->
            settings.recordMode = if (isChecked) CaptureMode.STILL else CaptureMode.VIDEO
            // The setting is saved at once, but the button's mode changes only when the service is
            // bound.
            getOverlayController().whenBound {
                binding.recordBtn.recMode = settings.recordMode
            }
        }

        getOverlayController().whenBound(::onOverlayBound)

        binding.recordBtn.setOnClickListener {
            // Disabled at once so repeated presses are ignored until onRecordClicked or a service
            // callback enables it again.
            binding.recordBtn.isEnabled = false
            getOverlayController().whenBound(::onRecordClicked)
        }
        binding.galleryBtn.setOnClickListener {
            // Below Q, MediaStore reads need the storage permission; both read and write are
            // requested, and onPermissionResult opens the gallery only when all of them are
            // granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                galleryLauncher.launch(
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            } else {
                openGallery()
            }
        }

        val openGalleryImage = binding.galleryBtn
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            // With read access the newest capture becomes the thumbnail; without it the stock
            // gallery icon is shown.
            loadGalleryThumbnail(openGalleryImage, MediaStoreUtils.findLatestUri(requireContext()))
        } else {
            loadGalleryThumbnail(openGalleryImage, null)
        }
    }

    /**
     * Opens the newest capture in a gallery app; a toast tells when there is no capture or no app.
     */
    private fun openGallery() {
        val uri = MediaStoreUtils.findLatestUri(requireContext())
        if (uri == null) {
            Toast.makeText(requireContext(), R.string.latest_photo_not_found, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = MediaStoreUtils.openInGallery(requireContext(), uri).value
        if (intent != null) {
            AnalyticsLogger.logGalleryOpen(intent)
        } else {
            Toast.makeText(requireContext(), R.string.gallery_not_available, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With an open camera, takes a photo in STILL mode, or starts or stops the recording. With no
     * camera the press is ignored and the button is enabled again.
     */
    private fun onRecordClicked(api: UsbServiceApi) {
        val recordBtn = binding.recordBtn
        if (!api.isConnected) {
            recordBtn.isEnabled = true
            return
        }
        if (recordBtn.recMode == CaptureMode.STILL) {
            // The TV overlay passes no output uri; the button is usable again once the photo is
            // saved or failed (the service reports a failure to onFailed).
            disposables.add(api.getThumbnail(null).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ recordBtn.isEnabled = true }, { recordBtn.isEnabled = true }))
        } else if (api.isRunning) {
            // The busy ring shows until the service reports the start, end or failure (refreshOverlay).
            recordBtn.showOverlay()
            api.stop()
        } else {
            recordBtn.showOverlay()
            // Locked before start so the mode cannot change while the start is pending.
            binding.modeBtn.isEnabled = false
            api.startRecording()
        }
    }

    fun getOverlayController(): UsbServiceFragment {
        return controllerLazy.value
    }

    /**
     * Removing before posting keeps at most one hide pending; the delay is a fixed 10,000 ms.
     */
    fun resetHideTimer() {
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 10000L)
    }

    private fun onOverlayBound(api: UsbServiceApi) {
        with(api) {
            TvOverlayApiCallback(this@TVOverlayFragment, 2).deliver(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                requireActivity().isInPictureInPictureMode
            ) {
                // In picture-in-picture the still image is hidden while the video stream reader
                // has a stream, and shown otherwise.
                binding.stillImageView.isGone = videoStreamReader.stream != null
            }
        }

        // restart the hide timer if enabled
        with(AppSettings(requireContext())) {
            // The hide delay restarts only when overlayTimer is at least 10 and resultRecord is
            // not RESULT_CANCELED; the delay itself is still the fixed 10 seconds from
            // resetHideTimer.
            if (overlayTimer >= 10 && (resultRecord != Activity.RESULT_CANCELED)) {
                resetHideTimer()
            }
        }
    }


    fun updateTimer(api: UsbServiceApi) {
        if (api.isRunning) {
            // Chronometer counts from an elapsedRealtime base, so the wall-clock start time is
            // converted: if api.timestamp was 5,000 ms ago and elapsedRealtime is 100,000, base is
            // 95,000 and the timer shows 0:05.
            binding.timerText.base =
                (android.os.SystemClock.elapsedRealtime() - (System.currentTimeMillis() - api.timestamp))
            binding.timerText.visibility = View.VISIBLE
            binding.timerText.start()
        } else {
            // When nothing is recording, the timer is stopped and removed from the layout.
            binding.timerText.stop()
            binding.timerText.visibility = View.GONE
        }
    }

    fun loadGalleryThumbnail(view: ImageView?, uri: Uri?) {
        // A null view is ignored; a null uri shows the stock gallery icon instead.
        if (view == null) return
        if (uri != null) {
            // Fits and centre-crops the image into the view, with a circular crop and no
            // placeholder or fade, so the swap is instant.
            Picasso.get().load(uri).noPlaceholder().fit().centerCrop(Gravity.CENTER).noFade()
                .transform(CircleCropTransformation()).into(view, null)
        } else {
            view.setImageResource(R.drawable.ic_baseline_photo_library_24)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
