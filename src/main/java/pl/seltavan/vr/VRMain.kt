/*
 * Shows a USB camera's video on a textured quad in an SXR scene and reacts to events from the USB
 * service. onInit creates an external OES texture, wraps it in a SurfaceTexture and a Surface, and
 * builds the screen node and a dashboard menu. It places them by VR mode: HMD puts them in the
 * world next to a wireframe model and selects a cursor controller, and Cardboard attaches them to
 * the camera rig. onAfterInit registers this as device listener, requests USB permission and sets
 * initialized, which the lifecycle callbacks check before touching the service. When a video
 * device connects, its formats load on an IO thread and feed a StreamSelector, and
 * setupVideoStream sizes the quad and texture and hands the Surface to the stream reader.
 */
package pl.seltavan.vr

import app.analytics.logUsbDevice
import android.graphics.SurfaceTexture
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.samsungxr.SXRAndroidResource
import com.samsungxr.SXRContext
import com.samsungxr.SXRExternalImage
import com.samsungxr.SXRImportSettings
import com.samsungxr.SXRMain
import com.samsungxr.SXRNode
import com.samsungxr.SXRShaderId
import com.samsungxr.SXRTexture
import com.samsungxr.SXRTextureParameters
import com.samsungxr.io.SXRCursorController
import com.samsungxr.io.SXRInputManager
import com.samsungxr.nodes.SXRViewNode
import com.samsungxr.shaders.SXROESConvolutionShader
import app.feedback.BatteryLevelReceiver
import app.feedback.CursorNode
import app.feedback.HoverListener
import app.feedback.StreamSelector
import app.feedback.TextureUpdater
import app.feedback.ViewEventHandler
import app.feedback.VideoDeviceCallback
import app.uvc.loadConfig
import pl.seltavan.jni.VideoDevice
import pl.seltavan.jni.VideoStream
import pl.seltavan.usb.UsbService
import app.camera.settings.AppSettings
import app.camera.settings.DeviceConfig
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.util.device.CameraUtils
import views.setIconState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import pl.seltavan.R
import timber.log.Timber

/**
 * Displays the video of a USB camera on a cinema screen in a VR scene.
 */
class VRMain : SXRMain(), SXRInputManager.ICursorControllerSelectListener, UsbDeviceListener, DefaultLifecycleObserver {

    /**
     * Holds the stream setup and audio loopback subscriptions; clear cancels them on detach and on
     * destroy but leaves the container usable for the next device.
     */
    private val compositeDisposable = CompositeDisposable()

    lateinit var hostActivity: VRActivity
    private lateinit var cineScreen: SXRNode
    private lateinit var vrMode: VRMode
    /**
     * Both are null until onInit creates them and are released in onDestroy.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null

    @JvmField var statusView: TextView? = null
    /**
     * Set only at the end of onAfterInit; until then onStart, onStop and onDestroy return early.
     */
    private var initialized = false
    @JvmField var cursorController: SXRCursorController? = null
    /**
     * When set, onDestroy unregisters it from its own context.
     */
    var usbReceiver: BatteryLevelReceiver? = null

    override fun onCreate(owner: LifecycleOwner) {}

    // Start of the lifecycle owner.
    override fun onStart(owner: LifecycleOwner) {
        Timber.d("onStart()")
        if (!initialized) return
        // Re-registers on each start after init; the first registration happens in onAfterInit.
        hostActivity.settings.whenBound { api -> api.addDeviceListener(this) }
    }

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    // Stop of the lifecycle owner.
    override fun onStop(owner: LifecycleOwner) {
        Timber.d("onStop()")
        if (!initialized) return
        hostActivity.settings.whenBound { api -> api.removeDeviceListener(this) }
    }

    // Destruction of the lifecycle owner.
    override fun onDestroy(owner: LifecycleOwner) {
        Timber.d("onDestroy()")
        if (!initialized) return
        // The listener is removed before the surfaces are released and subscriptions cleared.
        hostActivity.settings.whenBound { api -> api.removeDeviceListener(this) }
        surfaceTexture?.release()
        surface?.release()
        usbReceiver?.let { it.context.unregisterReceiver(it) }
        compositeDisposable.clear()
    }

    override fun onInit(gvrContext: SXRContext) {
        super.onInit(gvrContext)

        Timber.i("onInit()")
        val scene = gvrContext.mainScene

        hostActivity = gvrContext.activity as VRActivity

        val settings = AppSettings(hostActivity)
        // The stored setting counts from 1, so value 1 selects the first VRMode; a value outside
        // the enum's range throws.
        vrMode = VRMode.values()[settings.vrMode - 1]

        val sxrExternalImage = SXRExternalImage(gvrContext)
        val oesTexture = SXRTexture(sxrExternalImage)
        // The OES texture's id becomes the GL name of the SurfaceTexture, so frames written to the
        // Surface land in this texture.
        val nativeTextureId = oesTexture.id

        val videoTexture = SurfaceTexture(nativeTextureId)
        gvrContext.registerDrawFrameListener(TextureUpdater(videoTexture))
        surfaceTexture = videoTexture
        surface = Surface(videoTexture)

        // Linear filtering for the OES texture
        val texParams = SXRTextureParameters(gvrContext)
        texParams.setMinFilterType(SXRTextureParameters.TextureFilterType.GL_LINEAR)
        texParams.setAnisotropicValue(0)
        oesTexture.updateTextureParameters(texParams)

        // Screen/Video Texture
        val prefCineScreenDistance = settings.prefs.getFloat("pref_vr_distance", -CINE_SCREEN_DISTANCE)

        val shaderId = SXRShaderId(SXROESConvolutionShader::class.java)
        // The starting quad is 16·2/3 ≈ 10.67 by 8, a 4:3 shape; setupVideoStream reshapes it to
        // the stream's ratio.
        cineScreen = SXRNode(gvrContext, 16f * 2f / 3f, 8f, oesTexture, shaderId).apply {
            transform.setPosition(0f, 0f, prefCineScreenDistance)
        }

        // Load an offset menu to hold viewHandler
        val viewHandler = ViewEventHandler(this, gvrContext)
        val menu = SXRViewNode(gvrContext, R.layout.vr_dashboard, viewHandler).apply {
            renderData.setDepthTest(false) // Always render this menu in front.
            // Order 3000 makes the menu draw after nodes with lower rendering orders.
            renderData.setRenderingOrder(3000)
            eventReceiver.addListener(HoverListener(this@VRMain))
            // Five units below the screen and 2 units nearer on z, e.g. z = -14 with the default
            // distance, scaled 10× in x and y.
            transform.setPosition(0f, -5f, prefCineScreenDistance + 2)
            transform.setScale(10f, 10f, 1f)
        }

        // Add Quad and menu based on the selected VrMode
        when (vrMode) {
            // In HMD mode the nodes stay fixed in the world and a cursor controller is selected
            // for pointing.
            VRMode.HMD -> {
                scene.addNode(cineScreen)
                // Load a wireframe model.
                gvrContext.assetLoader.loadModel(
                    SXRAndroidResource(gvrContext, "wireframe.obj"),
                    SXRImportSettings.getRecommendedSettings(), true, scene
                ).apply {
                    transform.setPositionY(-6f)
                    transform.setScale(3f, 1f, 3f)
                }
                scene.addNode(menu)
                gvrContext.inputManager.selectController(this)
            }
            // In Cardboard mode both nodes are children of the camera rig, so they move with the
            // view; no wireframe or controller is set up.
            VRMode.CARDBOARD -> {
                val centerCamera = scene.mainCameraRig
                centerCamera.addChildObject(cineScreen)
                scene.mainCameraRig.addChildObject(menu)
            }
        }
    }

    override fun onAfterInit() {
        Timber.d("onAfterInit()")
        hostActivity.settings.whenBound { api -> api.addDeviceListener(this) }

        // Process the Intent that started the application
        val intent = hostActivity.intent
        // A camera the service already has open is handed over. Then a device from the launching
        // intent gets a permission request directly; otherwise, already attached devices are checked.
        hostActivity.settings.whenBound(VideoDeviceCallback(this, 1))
        // A launch by a USB attach intent carries the device, which gets a permission request
        // directly.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent.action) {
            val usbDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            if (usbDevice != null) {
                hostActivity.settings.whenBound { api -> api.requestPermission(usbDevice) }
            } else {
                Timber.w("[VR] Attached USB Device is null")
            }
        } else {
            // With no open camera, the first attached one this app may use is asked for, as
            // UsbDeviceCallback's default kind does.
            hostActivity.settings.whenBound { api ->
                if (!api.videoDevices.isPresent) {
                    // Picks the first device that UsbManager already grants this app; with none,
                    // no request is made.
                    api.devices.firstOrNull(hostActivity.getSystemService(UsbManager::class.java)::hasPermission)?.let(api::requestPermission)
                }
            }
        }
        // Set last, so the lifecycle guards open only after the listener and permission steps have
        // been queued.
        initialized = true
    }

    override fun onCursorControllerSelected(newController: SXRCursorController, oldController: SXRCursorController?) {
        val gvrContext = newController.sxrContext
        cursorController = newController

        // Depth 8 sets how far out the cursor is placed.
        newController.setCursorDepth(8f)
        val cursor = CursorNode(gvrContext)
        newController.cursor = cursor
        newController.invalidate()

        cursor.fadeIn()
    }

    override fun onAttachedUsbDevice(api: UsbServiceApi, usbDevice: UsbDevice) {
        Timber.i("Attached UsbDevice: %s", CameraUtils.vendorProductId(usbDevice))
        // The cast requires the service binder to be UsbService.LocalBinder; any other
        // implementation throws ClassCastException.
        val localBinder = api as UsbService.LocalBinder
        // Supported devices get a permission request and the app name as status; others only show
        // the unsupported message.
        if (localBinder.isSupported(usbDevice)) {
            localBinder.requestPermission(usbDevice)
            statusView?.setText(pl.seltavan.R.string.app_name)
        } else statusView?.setText(pl.seltavan.R.string.device_not_supported)
    }

    /**
     * Returning true marks the back press as handled after closing the activity.
     */
    override fun onBackPress(): Boolean {
        hostActivity.finish()
        return true
    }

    override fun onSingleTapUp(event: MotionEvent) {
        Timber.d("onSingleTapUp()")
    }

    override fun onDetachedUsbDevice(api: UsbServiceApi, usbDevice: UsbDevice?, isVideo: Boolean) {
        Timber.i("Detached (video?=%s) UsbDevice: %s", isVideo, usbDevice?.let { CameraUtils.vendorProductId(it) })
        statusView?.setText(pl.seltavan.R.string.plug_in_camera)
        // Cancels format loading, stream setup and audio loopback started for the device.
        compositeDisposable.clear()
    }

    override fun onUsbDeviceError(api: UsbServiceApi, error: UsbDeviceError) {
        // The device is logged only when the error has one; the exception is recorded either way.
        error.device?.let { logUsbDevice(it, sxrContext.context) }
        FirebaseCrashlytics.getInstance().recordException(error.error)
        statusView?.setText(pl.seltavan.R.string.usb_device_error_msg)
    }

    override fun onVideoDeviceConnected(api: UsbServiceApi, device: VideoDevice) {
        Timber.v("Connected %s", device)
        statusView?.setText(pl.seltavan.R.string.app_name)

        // The stream setup subscribes to the formats of the device; errors show in the status view.
        val formatsSingle = device.loadConfig().subscribeOn(Schedulers.io())
        val streamSelector = StreamSelector(device, api, this)
        val mainThread = AndroidSchedulers.mainThread()
        // First callback handles errors by showing the error message; completion does nothing.
        val observer = CallbackCompletableObserver({ statusView?.setText(pl.seltavan.R.string.usb_device_error_msg) }, {})
        // Formats load on the IO scheduler and StreamSelector maps them to a Completable;
        // observeOn moves the result to the main thread before the callbacks touch statusView.
        formatsSingle.flatMapCompletable(streamSelector).observeOn(mainThread).subscribe(observer)
        compositeDisposable.add(observer)

        // Settings are read again at each connection, so the current loopback preference applies.
        if (AppSettings(hostActivity).isAudioLoopbackEnabled) {
            compositeDisposable.add(api.audioController.startLoopback().subscribe())
        }
    }

    fun setupVideoStream(api: UsbServiceApi, videoStream: VideoStream, config: DeviceConfig) {
        val textureWidth = videoStream.width
        val textureHeight = videoStream.height
        Timber.d("setupUVC(): w=$textureWidth h=$textureHeight")

        // scale is width over height, e.g. 16:9 gives about 1.78 and a quad of about 14.22 by 8.
        val scale = config.aspectRatio.toRational(videoStream).toFloat()
        cineScreen.renderData.mesh.createQuad(CINE_SCREEN_HEIGHT * scale, CINE_SCREEN_HEIGHT)

        // The buffer size matches the stream, so frames are not rescaled by the SurfaceTexture.
        surfaceTexture?.setDefaultBufferSize(textureWidth, textureHeight)

        cineScreen.renderData.material.apply {
            // Texel sizes for the convolution shader, e.g. 1/1280 and 1/720 for a 1280×720 stream.
            setFloat("texelWidth", 1f / textureWidth)
            setFloat("texelHeight", 1f / textureHeight)
        }
        // The Surface is added only if onInit created it.
        surface?.let { api.videoStreamReader.addSurface(it, 1) }
    }

    companion object {
        private const val CINE_SCREEN_HEIGHT = 8f
        private const val CINE_SCREEN_DISTANCE = 16f

        /** Starts or stops the video stream of a connected service and updates the icon of the view. */
        @JvmStatic
        fun togglePlayback(main: VRMain, view: View) {
            // A null binder or a disconnected service makes the toggle do nothing.
            val api = (main.hostActivity.settings.binder as UsbServiceApi?)?.takeIf { it.isConnected }
            if (api != null) {
                // A running stream stops; otherwise recording starts.
                if (api.isRunning) api.stop() else api.startRecording()
                // isRunning is read after the toggle, so the icon gets the opposite of the new
                // state.
                view.setIconState(!api.isRunning, forceState = true)
            }
        }
    }
}
