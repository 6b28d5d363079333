/*
 * Builds a tuning page that lists preset LUTs followed by stored LUTs, and routes the adapter's
 * callbacks to file import, storage and device config. An apply or remove request is mapped
 * through ApplyLutRequest onto the loaded device config, and the result is passed to the config
 * repository's state observer. Three subscriptions keep the list, row rebinds and load progress up
 * to date. They are held in one CompositeDisposable that dispose clears.
 */
package app.lut

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import app.camera.settings.CameraRepository
import app.camera.settings.DeviceConfig
import app.usb.VideoStreamReader
import app.uvc.loadConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import pl.seltavan.databinding.TuningLutBinding
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import pl.seltavan.visuals.AdjustSlider
import timber.log.Timber
import tuning.Tunable
import java.util.Objects

class LutPickerPage(
    videoDevice: VideoDevice,
    private val importLutLauncher: ActivityResultLauncher<String>,
    private val storage: LutStorage,
    private val videoStreamReader: VideoStreamReader,
) : Tunable {

    private val config: CameraRepository = ConfigDatabase.getInstance().configs()
    /**
     * The device config is loaded as a Single. It is used for apply and remove requests and for
     * rebinding rows.
     */
    private val device: Single<DeviceConfig> = videoDevice.loadConfig()

    private val disposables = CompositeDisposable()

    override val icon: Int = R.drawable.ic_lut_pallete

    override val title = R.string.tune_lut

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, adjustSlider: AdjustSlider): View {

        // This page does not use the shared slider.
        adjustSlider.hide()
        val root = inflater.inflate(R.layout.tuning_lut, parent, false)
        Objects.requireNonNull(root, "rootView")
        // The layout's root must be a RecyclerView, or this cast throws.
        val binding = TuningLutBinding(root as RecyclerView)

        val adapter = LutAdapter(
            parent.context,
            videoStreamReader
        )
            .apply {

                listener = object : LutAdapter.LutListener {

                    override fun onAddClicked() {

                        importLutLauncher.launch("*/*")
                    }

                    override fun onItemApply(lut: MetaLut, enable: Boolean) {

                        // ApplyLutRequest acts as the mapping function from device config to the
                        // value passed to the config state observer.
                        val plug = ApplyLutRequest(lut, enable)
                        device.map(plug)
                            .subscribeOn(Schedulers.io())
                            .toObservable()
                            .subscribe(config.observeState())
                    }

                    override fun onItemRemove(lut: MetaLut) {

                        // A removed LUT that is applied is taken off, as a tap on the applied one
                        // does.
                        selectedItems.clear(currentList.indexOf(lut))
                        storage.deleteLut(lut)
                        // The disable request is sent only when the device's active LUT has the
                        // same uri; otherwise nothing is emitted.
                        device.filter { it.activeLUT?.uri == lut.uri }
                            .map(ApplyLutRequest(lut, false))
                            .subscribeOn(Schedulers.io())
                            .toObservable()
                            .subscribe(config.observeState())
                    }
                }
            }

        val noValidLuts = LutStorage.presets
            .any { item -> item.isAssetResource && storage.prefs.contains(item.title) }

        // When the check holds, the view is returned with no adapter and no subscriptions
        // registered.
        if (noValidLuts) {

            Timber.w("No valid LUTs found.")
            return binding.root
        }

        // Presets always come first and stored LUTs follow them, so preset positions never
        // shift. Registered so that dispose() cancels this subscription.
        disposables.add(storage.lutsFlow.map { luts -> LutStorage.presets + luts }.subscribe { luts -> adapter.submitList(luts) })

        val lutsOnMain = storage.lutsFlow.map { luts -> LutStorage.presets + luts }
            .observeOn(AndroidSchedulers.mainThread())
        // The device config is loaded on the io scheduler.
        val deviceObservable = device.subscribeOn(Schedulers.io()).toObservable()
        // Any emission from either source rebinds every row. The rebind is posted to the view's
        // thread. The combined values are ignored, since the combine exists only for its rebind
        // side effect.
        disposables.add(Observable.combineLatest(lutsOnMain, deviceObservable) { _, _ ->
            binding.root.post { adapter.notifyDataSetChanged() }
        }.subscribe({ }, { error -> Timber.e(error, "Failed to observe LUTs or device config.") }))

        // Progress values are gathered by LUT title.
        val progressOnMain = LutStorage.progressByLut.scan(emptyMap<String, Float>()) { map, (lut, value) -> map + (lut.title to value) }
            .observeOn(AndroidSchedulers.mainThread())
        // Builds an array that matches the adapter's list positions, with 0 for LUTs that have no
        // progress: for list [A, B] and map {B: 0.5} it gives [0, 0.5].
        disposables.add(progressOnMain.subscribe { progressByNames ->
            adapter.progress = adapter.currentList.map { lut -> progressByNames[lut.title] ?: 0f }.toFloatArray()
            adapter.notifyDataSetChanged()
        })

        // The adapter is attached only after all subscriptions are registered.
        binding.root.adapter = adapter

        return binding.root
    }

    override fun onStart() = Unit

    /**
     * After clearing, the adapter gets no more list, rebind or progress updates.
     */
    override fun dispose() {

        // Cancels every subscription that onCreateView registered.
        disposables.clear()
    }
}
