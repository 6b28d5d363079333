/*
 * Runs a bound Android service that listens for USB attach, detach and permission broadcasts,
 * connects a matching camera device, and records video or takes still photos from its stream.
 * onCreate builds the settings, the USB session, the stream renderer and the audio router, and
 * wires the LocalBinder in as their error, render and stats handler. It then registers the
 * receiver on the USB handler thread. Clients bind and drive everything through LocalBinder, which
 * holds the current recording session, the listener lists and the pending disposables; broadcasts
 * and camera button presses end up in the same binder calls. Coroutines launched here run on the
 * USB handler unless another dispatcher is given, and listener callbacks are moved to the main
 * thread. onDestroy undoes onCreate, queueing the native teardown on the USB handler.
 */
package pl.seltavan.usb

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.view.Surface
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.capture.DigitalVideoRecorder
import app.capture.Session
import app.capture.ContentUriTarget
import app.capture.OutputTarget
import app.capture.StillCapture
import android.provider.MediaStore
import app.camera.ui.CaptureMode
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.kotlin.addTo
import java.util.BitSet
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.seltavan.R
import pl.seltavan.jni.AudioDevice
import pl.seltavan.jni.ButtonCallback
import pl.seltavan.jni.USBContext
import pl.seltavan.jni.VideoDevice
import pl.seltavan.jni.VideoStream
import app.camera.settings.AppSettings
import app.analytics.logUsbDevice
import app.analytics.resetCrashlyticsKeys
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import app.usb.AudioRouter
import app.usb.CameraStatsListener
import app.usb.CaptureListener
import app.usb.UsbDeviceError
import app.usb.UsbDeviceFilter
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.UsbHandlers
import app.usb.connectDeviceCoroutine
import app.usb.VideoStreamReader
import app.ui.binding.UsbSession
import app.timing.Optional as DeviceHolder
import app.render.VideoStreamRenderer
import permission.PermissionHelper
import pl.seltavan.jni.UVCContext
import android.hardware.usb.UsbDeviceConnection

class UsbService :
    Service(),
    SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope {

    /**
     * Launches that name no dispatcher, such as connectDevice, disconnect and the onDestroy
     * teardown, run on UsbHandlers.usbHandler, so USB and native calls share one thread.
     */
    override val coroutineContext: CoroutineContext = CoroutineScope(UsbHandlers.usbHandler).coroutineContext

    /**
     * Uses the looper of UsbHandlers.usbThread; passing it to registerReceiver makes onReceive run
     * on that thread rather than the main thread.
     */
    private lateinit var handler: Handler

    /**
     * Created with the service object so it already exists when onCreate hands it to the renderer
     * and the audio router.
     */
    internal val binder = LocalBinder()
    internal lateinit var preferences: AppSettings
    private lateinit var usbManager: UsbManager
    private val receiver = UsbEventsReceiver()
    internal lateinit var connection: UsbSession

    private lateinit var usbContext: USBContext
    internal lateinit var videoStreamReader: VideoStreamRenderer

    /**
     * One instance, added to the renderer's listeners in onCreate; it ties stream start and stop
     * to recording.
     */
    internal val streamListener = VideoStreamListener()
    internal lateinit var audioController: AudioRouter

    /**
     * Order matters here: usbContext must exist before UsbSession is built with it, and the
     * handler and binder wiring must be ready before the receiver is registered and can start
     * delivering broadcasts.
     */
    override fun onCreate() {

        Timber.i("Service.onCreate()")

        handler = Handler(UsbHandlers.usbThread.looper)
        // The service listens for preference changes from here until onDestroy unregisters it.
        preferences = AppSettings(this).apply {
            registerListener(this@UsbService)
        }

        // The !! throws at once if the system returns no UsbManager.
        usbManager = getSystemService(UsbManager::class.java)!!
        usbContext = USBContext()
        connection = UsbSession(this, usbContext)

        // The binder receives stream errors through onError, which forwards them as device errors,
        // and frame statistics through onVideoMode.
        videoStreamReader = VideoStreamRenderer(this).apply {
            errorHandler = binder
            renderer = binder
            listeners.add(streamListener)
        }

        audioController = AudioRouter(this, binder, binder)

        // The filter covers the system attach and detach broadcasts plus two app actions: the
        // permission result sent by requestPermission's PendingIntent and the stop button of the
        // recording notification.
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction("pl.seltavan.action.USB_PERMISSION_REQ")
            addAction("pl.seltavan.action.STOP_REC")
        }
        // The flags overload exists from API 26 and RECEIVER_NOT_EXPORTED from 33 (androidx core
        // 1.6 has no ContextCompat for it), so older systems register without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter, null, handler)
        }
    }

    /**
     * The receiver, the preference listener and the binder's subscriptions are removed at once;
     * the rest is queued on the USB handler.
     */
    override fun onDestroy() {
        Timber.i("Service.onDestroy()")

        unregisterReceiver(receiver)

        preferences.unregisterListener(this@UsbService)
        binder.compositeDisposable.clear()

        (this@UsbService).launch {
            // Audio callbacks and relays are shut first. The audio thread is then quit and joined,
            // which blocks the USB thread until its queued work ends, before the audio engine is
            // destroyed. After that the renderer is released ahead of the USB connection and both
            // native contexts.
            audioController.audioManager.unregisterAudioDeviceCallback(audioController.audioDeviceCallback)
            audioController.settings.unregisterListener(audioController)
            audioController.inputRelay.onComplete()
            audioController.outputRelay.onComplete()
            audioController.handlerThread.quitSafely()
            audioController.handlerThread.join()
            audioController.audioEngine.destroy()

            videoStreamReader.release()

            connection.disconnect()
            (connection.uvcContext as UVCContext).close()

            usbContext.close()
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Only the analytics key is handled: when analytics is enabled, the renderer's ready flag
        // becomes false, and the reverse. Every other key is ignored.
        when (key) {
            "pref_analytics" ->
                videoStreamReader.ready = !preferences.isAnalyticsEnabled()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Timber.i("onTrimMemory(%d)", level)
    }

    /**
     * Every bind gets the same binder instance, so all clients share its listeners and recording
     * state.
     */
    override fun onBind(intent: Intent): IBinder = binder

    /**
     * Returns at once; the actual connect runs as a coroutine on the USB handler.
     */
    private fun connectDevice(device: UsbDevice) {
        Timber.v("connectDevice() %s", device.deviceName)

        (this).launch {
            connectDeviceCoroutine(device)
        }
    }

    /**
     * The API handed to bound clients. It also serves as the renderer's error handler and stats
     * listener, so device errors and frame rate reports both pass through it.
     */
    inner class LocalBinder :
        Binder(),
        UsbServiceApi,
        VideoStreamReader.ErrorHandler,
        CameraStatsListener {

        /**
         * Copy-on-write lists let listeners be added or removed from any thread while a forEach
         * dispatch is running. A listener added twice is called twice, and remove drops only one
         * copy.
         */
        val deviceListeners = CopyOnWriteArrayList<UsbDeviceListener>()

        val recordingListeners = CopyOnWriteArrayList<CaptureListener>()
        /**
         * Non-null exactly while a recording runs; isRunning and timestamp derive from it. It is
         * set only after prepare succeeds and cleared at the start of stop's IO coroutine.
         */
        private var recordingSession: Session? = null
        /**
         * Covers the gap between a start request and recordingSession being set, so two quick
         * start calls cannot both build a recorder.
         */
        private val recordingStarting = AtomicBoolean(false)
        val audioListeners = CopyOnWriteArrayList<CameraStatsListener>()
        val compositeDisposable = CompositeDisposable()
        /**
         * The device filter resource is parsed on the first call to devices or isSupported, then
         * reused.
         */
        private val deviceFilter = lazy { UsbDeviceFilter.parse(resources) }
        private val dvrListener = object : Session.EventListener {

            // The recording is stopped first; listeners are then told on the main thread.
            override fun onError(t: Throwable) {
                stop()
                this@UsbService.launch(Dispatchers.Main) {
                    notifyRecordingError(t)
                }
            }

            override fun onSurfaceCreated(dvr: Session, surface: Surface?) {
                Timber.d("DVR.onSurfaceCreated()")
                // Adds the recorder's input surface to the renderer as type 3, with an extra flag
                // telling whether the recorder wants a constant frame rate. The !! throws if the
                // session passes a null surface.
                videoStreamReader.addSurface(surface!!, 3) {
                    putBoolean("CFR", dvr.constantFrameRate)
                }
            }

            override fun openAudioSource(audioSink: ParcelFileDescriptor): Flowable<AudioRouter.StreamHandle> {
                val router = audioController
                // combineLatest first emits once both the input device and the audio settings have
                // emitted. After that, each new value from either one starts a fresh capture into
                // the same sink and emits a new handle.
                val audioSource = Flowable.combineLatest(
                    router.inputDevice { it },
                    router.audioSettings { it },
                    BiFunction { device, settings -> router.startCapture(audioSink, device, settings) },
                )
                // onCaptureStarted runs on subscription and onCaptureStopped on completion, error
                // or dispose, so the router sees every capture bracketed.
                return audioSource
                    .doOnSubscribe { router.onCaptureStarted() }
                    .doFinally { router.onCaptureStopped() }
            }

            override fun onSurfaceDestroyed(dvr: Session, surface: Surface?) {
                Timber.d("DVR.onSurfaceDestroyed()")
                videoStreamReader.removeSurface(surface!!)
            }
        }

        override val isRunning: Boolean
            get() = recordingSession != null
        /**
         * Reports 0 whenever no recording is running.
         */
        override val timestamp: Long
            get() = recordingSession?.getStartTime() ?: 0L
        override val isConnected: Boolean
            get() = connection.isConnected()
        override val videoDevices: DeviceHolder<VideoDevice>
            get() = DeviceHolder.of(connection.videoDevice as VideoDevice?)
        /**
         * Lists only attached devices that match the filter; it is empty when none match.
         */
        override val devices: List<UsbDevice>
            get() = usbManager
                .deviceList
                .values
                .filter { d -> deviceFilter.value.matches(d) }
                .toList()
        override val audioDevices: DeviceHolder<AudioDevice>
            get() = DeviceHolder.of(connection.audioDevice as AudioDevice?)
        override val videoStreamReader: VideoStreamReader
            get() = this@UsbService.videoStreamReader

        override val audioController: AudioRouter
            get() = this@UsbService.audioController

        /**
         * Does nothing unless recording. Foreground state and the started state end at once on the
         * caller's thread. Because stopSelf ends only the started state, the service lives on
         * while clients stay bound.
         */
        override fun stop() {
            if (!isRunning) return

            stopForeground(true)
            stopSelf()
            this@UsbService.launch(Dispatchers.IO) {
                // The session is copied and cleared before the slow stop and finish, so isRunning
                // turns false at once. Listeners then get onFilesReady on the main thread with the
                // session's URIs, or an empty list.
                val tmp = recordingSession
                recordingSession = null
                val uris = if (tmp == null) {
                    emptyList()
                } else {
                    tmp.stop()
                    tmp.finish()
                    tmp.getOutputUris() ?: emptyList()
                }
                withContext(Dispatchers.Main) {
                    recordingListeners.forEach { l -> l.onFilesReady(this@LocalBinder, uris) }
                }
            }
        }

        /**
         * Takes a full still photo, not just a thumbnail, and only when no recording runs and a
         * video device is connected; otherwise it returns an error Single. With a null outputUri,
         * a timestamped JPEG is created in storage location 1.
         */
        override fun getThumbnail(
            outputUri: Uri?,
        ): Single<Pair<Uri, Bitmap>> {
            val device = connection.videoDevice as VideoDevice?
            if (!isRunning && device != null) {
                val storagePath = preferences.getStorageLocation(1)
                val photoSource = if (outputUri != null) {
                    Single.fromCallable { StillCapture.createCapture(device, ContentUriTarget(this@UsbService, outputUri)) }
                } else {
                    val fileName = "NextCamera_" + StillCapture.dateFormat.format(Date()) + ".jpg"
                    Single.fromCallable { StillCapture.createCapture(device, OutputTarget.create(this@UsbService, storagePath, fileName, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)) }
                }
                // cache makes the capture run once even though it is subscribed here and again by
                // any caller of the returned Single; both get the same (uri, bitmap) pair.
                val photo = photoSource
                    // The still capture reads the next frame drawn on its surface (type 2), then leaves.
                    .flatMap { still -> videoStreamReader.addSurface(still.surface, 2); still.imageFlow.doFinally { videoStreamReader.removeSurface(still.surface) } }
                    .cache()
                // This internal subscription makes the photo happen even if the caller never
                // subscribes. Each recording listener gets onImageSaved and then onFilesReady with
                // a one-element list. The subscription is disposed by compositeDisposable.clear on
                // detach or destroy.
                photo
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { (uri, bitmap) -> recordingListeners.forEach { l -> l.onImageSaved(uri, bitmap); l.onFilesReady(this, listOf(uri)) } },
                        { e -> notifyRecordingError(e) },
                    )
                    .addTo(compositeDisposable)
                return photo
            }

            return Single.error(IllegalStateException("can't take photo"))
        }

        override fun addListener(listener: CaptureListener) {
            recordingListeners.add(listener)
            Timber.v("registerRecordingListener: list=%s", recordingListeners)
        }

        override fun removeListener(listener: CaptureListener) {
            recordingListeners.remove(listener)
            Timber.v("unregisterRecordingListener: list=%s", recordingListeners)
        }

        override fun addDeviceListener(listener: UsbDeviceListener) {
            Timber.v("registerUsbListener: list=%s <- %s", deviceListeners, listener)
            deviceListeners.add(listener)
        }

        override fun removeDeviceListener(listener: UsbDeviceListener) {
            deviceListeners.remove(listener)
            Timber.v("unregisterUsbListener: list=%s -> %s", deviceListeners, listener)
        }

        /**
         * Adds rather than replaces, so several stats listeners can be registered at once.
         */
        override fun setAudioListener(listener: CameraStatsListener) {
            audioListeners.add(listener)
        }

        override fun removeAudioListener(listener: CameraStatsListener) {
            audioListeners.remove(listener)
        }

        /**
         * Called on the main thread from the receiver. It stops any recording, disposes pending
         * photo subscriptions and resets audio before the device listeners hear of the detach.
         */
        fun handleDeviceDetached(usbDevice: UsbDevice?, connectedAlready: Boolean) {
            stop()
            compositeDisposable.clear()
            audioController.reset()
            deviceListeners.forEach { l ->
                l.onDetachedUsbDevice(this, usbDevice, connectedAlready)
            }
        }

        fun notifyDeviceError(e: Throwable, usbDevice: UsbDevice?) {
            // The device may be null, for example when an error arrives with no device connected.
            val error = UsbDeviceError(usbDevice, e)
            deviceListeners.forEach { l ->
                l.onUsbDeviceError(this, error)
            }
        }

        /**
         * Every recording listener hears of the failure; the Crashlytics report below is made only
         * when the list is empty.
         */
        fun notifyRecordingError(e: Throwable) {
            recordingListeners.forEach { l ->
                l.onFailed(this, e)
            }

            // Nobody is listening, so report the failure directly
            if (recordingListeners.isEmpty()) {
                FirebaseCrashlytics
                    .getInstance()
                    .recordException(e)
            }
        }

        /**
         * Renderer errors are reported as device errors for whichever device the session currently
         * holds.
         */
        override fun onError(e: Throwable) = notifyDeviceError(e, connection.usbDevice as UsbDevice?)

        /**
         * Called by the renderer on its own thread; the values are posted to the main thread for
         * listeners, and the average fps is also stored as a crash-report key.
         */
        override fun onVideoMode(
            frames: Int,
            droppedFrames: Int,
            inputFrames: Int,
            droppedInputFrames: Int,
            averageFps: Double,
        ) {
            (this@UsbService).launch(Dispatchers.Main) {
                audioListeners.forEach { l ->
                    l.onVideoMode(frames, droppedFrames, inputFrames, droppedInputFrames, averageFps)
                }

                FirebaseCrashlytics.getInstance().setCustomKey("gl_avg_fps", averageFps)
            }
        }

        override fun disconnect() {
            (this@UsbService).launch {
                connection.disconnect()
            }
        }

        override fun resetDevice() {
            // Failures in the coroutine below, including the throw when no connection can be
            // opened, are routed to onError and so to the device listeners.
            val errorHandler = CoroutineExceptionHandler { _, t -> onError(t) }
            (this@UsbService).launch(errorHandler) {
                val device = connection.usbDevice as UsbDevice?
                if (device != null) {
                    // Reuses the session's open connection, or else opens a new one for the
                    // device.
                    val deviceConnection = connection.connection as UsbDeviceConnection?
                        ?: (connection.usbManager as UsbManager).openDevice(device)
                        ?: throw UsbConnectionException("Failed to connect to USB device.")
                    (connection.uvcContext as UVCContext).resetDevice(deviceConnection)
                    // After the reset the session is disconnected, so requestPermission below
                    // passes its connected check and can reconnect the same device.
                    connection.disconnect()
                    requestPermission(device)
                }
            }
        }

        /**
         * Checks run in order and return silently when already connected, when the device is no
         * longer attached, or when the filter rejects it. With permission it connects at once;
         * without, the system prompt's answer comes back as the permission broadcast, which the
         * receiver handles.
         */
        override fun requestPermission(usbDevice: UsbDevice) {
            if (connection.isConnected()) {
                Timber.d("connectWithDevice(): already connected")
                return
            }

            // UsbManager.deviceList is keyed by device name.
            if (!usbManager.deviceList.containsKey(usbDevice.deviceName)) {
                Timber.d("connectWithDevice(): device is not available: %s", usbDevice.deviceName)
                return
            }

            // The device filter match; the USB grant is checked separately below.
            if (!isSupported(usbDevice)) {
                Timber.d("connectWithDevice(): device is not supported")
                return
            }

            Timber.d("connectWithDevice(): hasPermission=%s", usbManager.hasPermission(usbDevice))

            if (!usbManager.hasPermission(usbDevice)) {
                // FLAG_ONE_SHOT lets the system use this PendingIntent for only one result
                // broadcast.
                usbManager.requestPermission(
                    usbDevice,
                    PendingIntent.getBroadcast(
                        this@UsbService,
                        1,
                        Intent("pl.seltavan.action.USB_PERMISSION_REQ").setPackage(this@UsbService.packageName),
                        // UsbManager adds its extras, so the intent must stay mutable on Android 12+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
                        } else {
                            PendingIntent.FLAG_ONE_SHOT
                        },
                    ),
                )
            } else {
                logUsbDevice(usbDevice, this@UsbService)
                connectDevice(usbDevice)
            }
        }

        override fun startRecording() {
            // Does nothing when the renderer has no bound stream.
            videoStreamReader.stream?.run { startRecordingStream(this) }
        }

        fun startRecordingStream(videoStream: VideoStream) {
            // Ignored when already recording or starting.
            if (isRunning || !recordingStarting.compareAndSet(false, true)) return

            val service = this@UsbService
            // invokeOnCompletion clears recordingStarting after success, failure or cancellation,
            // so a later start is possible.
            service.launch(Dispatchers.IO) {
                val videoCodec = preferences.getVideoCodec()
                val fileName = "NextCamera_" + DigitalVideoRecorder.dateFormat.format(Date())
                val audioEnabled = preferences.isRecordAudioEnabled()
                val storagePath = preferences.getStorageLocation(2)
                // The bitrate is read straight from the preferences and defaults to 0 when unset.
                val dvr = DigitalVideoRecorder(
                    service,
                    videoCodec,
                    videoStream.width,
                    videoStream.height,
                    videoStream.frameInterval,
                    preferences.prefs.getInt("pref_video_bitrate", 0),
                    audioEnabled,
                    storagePath,
                    fileName,
                    dvrListener,
                )
                try {
                    // The start time is fixed before prepare, so the notification chronometer and
                    // timestamp count from the request.
                    dvr.startTimeMillis = System.currentTimeMillis()
                    // prepare runs on the recorder's own handler thread.
                    withContext(dvr.handler.asCoroutineDispatcher()) {
                        dvr.prepare()
                    }
                    // Assigned only after prepare succeeds, so isRunning stays false during setup
                    // and a failed prepare leaves no session behind.
                    recordingSession = dvr
                    withContext(Dispatchers.Main) {
                        // Foreground notification id 1 shows a chronometer counting from the
                        // recording's start time.
                        service.startForeground(1, createNotification(dvr.getStartTime()))

                        // Frame interval is given in 100 ns units
                        val fps = if (videoStream.frameInterval == 0) 0 else (1E7f / videoStream.frameInterval).roundToInt()
                        // The fps above: an interval of 333333 gives 1E7/333333 ≈ 30.0003, which
                        // rounds to 30. A zero interval yields 0 instead of a division.
                        val bundle = Bundle()
                        bundle.putString("video_codec", dvr.videoCodec.displayName)
                        // This produces a value such as "1920x1080@30".
                        bundle.putString("stream_cfg", "${videoStream.width}x${videoStream.height}@$fps")
                        bundle.putString("with_audio", dvr.withAudio.toString())
                        bundle.putString("relative_path", dvr.storagePath.relativePath)
                        Firebase.analytics.logEvent("on_rec_video", bundle)

                        // Puts the service in the started state so it keeps running after clients
                        // unbind; stop's stopSelf ends that state.
                        service.startService(Intent(service, UsbService::class.java))
                        recordingListeners.forEach { l -> l.onStarted(this@LocalBinder) }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        notifyRecordingError(e)
                        stop()
                    }
                }
            }.invokeOnCompletion { recordingStarting.set(false) }
        }

        /**
         * The channel is created on every call from Android O on; creating an existing channel
         * again is allowed. The stop action broadcasts STOP_REC, which the receiver turns into
         * binder.stop.
         */
        private fun createNotification(time: Long): Notification {
            val context: Context = this@UsbService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "service_channel",
                    context.getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_LOW,
                )
                channel.setShowBadge(false)
                getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
            }
            val stopIntent = Intent("pl.seltavan.action.STOP_REC")
            val activityIntent = Intent().setClassName(context, "pl.seltavan.MainActivity")
            return NotificationCompat.Builder(this@UsbService, "service_channel")
                .setContentTitle(getString(R.string.recording))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setUsesChronometer(true)
                .setWhen(time)
                .setContentIntent(
                    PendingIntent.getActivity(context, 1, activityIntent, PendingIntent.FLAG_IMMUTABLE),
                )
                .addAction(
                    0,
                    getString(R.string.stop),
                    PendingIntent.getBroadcast(
                        context,
                        1,
                        stopIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
                    ),
                )
                .build()
        }

        /**
         * Only the filter match is checked; USB permission is tested separately in
         * requestPermission.
         */
        override fun isSupported(usbDevice: UsbDevice) = deviceFilter.value.matches(usbDevice)
    }

    /**
     * Because of how it is registered, onReceive runs on the USB handler thread.
     */
    inner class UsbEventsReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action

            Timber.d("action %s", action)

            when (action) {
                // Ignored when a device is already connected or the extra is missing. It
                // auto-connects only a supported device that already has permission; otherwise the
                // listeners are told on the main thread so they can ask for permission.
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)

                    if (connection.isConnected()) {
                        Timber.i("Attached a new UsbDevice, but another is already connected")
                        return
                    }

                    if (device == null) {
                        Timber.v("Attached UsbDevice is null")
                        return
                    }

                    Timber.v("Attached %s", device.deviceName)

                    logUsbDevice(device, context)
                    // This is the receiver's own lazily parsed filter, a separate instance from
                    // the binder's.
                    if (deviceFilter.matches(device) && usbManager.hasPermission(device)) {
                        connectDevice(device)
                        return
                    }

                    this@UsbService.launch(Dispatchers.Main) {
                        binder.deviceListeners.forEach { l -> l.onAttachedUsbDevice(binder, device) }
                    }
                }

                "pl.seltavan.action.USB_PERMISSION_REQ" -> {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    val granted = intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED,
                        false,
                    )

                    Timber.v("UsbDevice permission request result: $granted")

                    // A denied or deviceless result is only logged.
                    if (granted && device != null) {
                        connectDevice(device)
                    }
                }

                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)

                    // True when the connected device is still attached. With no device connected
                    // the looked-up name is null, which the device list does not hold, so this is
                    // false.
                    val connectedAlready = usbManager.deviceList.containsKey(
                        (connection.usbDevice as UsbDevice?)?.deviceName,
                    )

                    // This branch is for when a different device went away while the connected one
                    // remains; the connection is left open.
                    if (connection.usbDevice != device && connectedAlready) {
                        // Another device went away while the connected one is still present
                        Timber.v("Detached UsbDevice is " + device)

                        this@UsbService.launch(Dispatchers.Main) {
                            binder.handleDeviceDetached(device, false)
                            resetCrashlyticsKeys()
                        }
                    } else {
                        (this@UsbService).launch(UsbHandlers.usbHandler.immediate) {
                            Timber.i("video device disconnected: isDeviceListed=" + connectedAlready)
                            videoStreamReader.unbindStream()
                            // Read before disconnect, so listeners learn whether a live connection
                            // was dropped.
                            val wasConnected = connection.isConnected()
                            connection.disconnect()
                            launch(Dispatchers.Main) {
                                binder.handleDeviceDetached(device, wasConnected)
                                resetCrashlyticsKeys()
                            }
                        }
                    }
                }

                "pl.seltavan.action.STOP_REC" -> {
                    (this@UsbService).launch(Dispatchers.Main) {
                        // Sent by the notification's stop action; binder.stop does nothing when no
                        // recording runs.
                        binder.stop()
                    }
                }
            }
        }

        private val deviceFilter by lazy { UsbDeviceFilter.parse(resources) }
    }

    /**
     * Tracks pressed state per device index in a BitSet and acts on release. A button value of 1
     * means pressed; any other value counts as a release. Events (0,1) then (0,0) give one action;
     * a lone (0,0) only clears the bit.
     */
    inner class UVCButtonHandler : ButtonCallback {
        private val pressedButtons = BitSet()

        override fun onButtonEvent(device: Int, button: Int) {
            if (button == 1) {
                pressedButtons.set(device, true)
            } else {
                // Act on release of a button that was seen pressed
                if (pressedButtons[device]) {

                    (this@UsbService).launch(Dispatchers.Main) {
                        Timber.d("onButtonClicked")

                        // Before Android Q, writing files needs WRITE_EXTERNAL_STORAGE; without it
                        // the press is only logged. In still mode it takes a photo; otherwise it
                        // toggles recording.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                            !PermissionHelper.isGranted(
                                this@UsbService,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            )
                        ) {
                            Timber.w("No permission to write files.")
                        } else if (preferences.getRecordMode() == CaptureMode.STILL) {
                            // The returned Single is ignored; the binder's own subscription
                            // delivers the result to the listeners.
                            binder.getThumbnail(null)
                        } else {
                            if (binder.isRunning) {
                                binder.stop()
                            } else {
                                binder.startRecording()
                            }
                        }
                    }
                }

                // Cleared on every release, so repeated releases without a new press do nothing.
                pressedButtons.set(device, false)
            }
        }
    }

    /**
     * Recording auto-starts on stream start only when picture-in-picture is enabled and autoStart
     * is set. Any stream stop ends a running recording.
     */
    inner class VideoStreamListener : VideoStreamReader.StreamListener {

        var autoStart = false

        override fun onStreamStarted(videoStream: VideoStream) {
            if (preferences.isPipEnabled() && autoStart) {
                binder.startRecordingStream(videoStream)
            }
        }

        override fun onStreamStopped(videoStream: VideoStream) {
            binder.stop()
        }
    }
}
