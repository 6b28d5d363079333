package app.lut

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import app.camera.settings.CameraRepository
import app.usb.VideoStreamReader
import pl.seltavan.databinding.TuningLutBinding
import f8.n_2
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import pl.seltavan.visuals.AdjustSlider
import rx.toRx
import tuning.Tunable
import java.util.Objects

class LutPickerPage(
    videoDevice: VideoDevice,
    private val importLutLauncher: ActivityResultLauncher<String>,
    private val storage: LutStorage,
    private val videoStreamReader: VideoStreamReader,
) : Tunable {

    private val config: CameraRepository = ConfigDatabase.getInstance().configs()
    private val device: n_2<VideoDevice> = videoDevice.toRx()

    private val disposables = v7.b_2()

    override val icon: Int = R.drawable.ic_lut_pallete

    override val title = R.string.tune_lut

    override fun createView(inflater: LayoutInflater, parent: ViewGroup, adjustSlider: AdjustSlider): View {

        adjustSlider.hide2()
        val root = inflater.inflate(R.layout.tuning_lut, parent, false)
        Objects.requireNonNull(root, "rootView")
        val binding = TuningLutBinding(root as RecyclerView)

        val adapter = LutAdapter(
            parent.context,
            videoStreamReader
        )
            .apply {

                listener = object : LutAdapter.LutListener {

                    override fun onAddClicked() {

                        // Files of any MIME type can be picked for import.
                        importLutLauncher.launch("*/*")
                    }

                    override fun onItemApply(lut: MetaLut, enable: Boolean) {

                        val plug = ApplyLutRequest(lut, enable)
                        f8.k_2(device, plug)
                            .i(m8.a_2.c)
                            .c(config.observeState())
                    }

                    override fun onItemRemove(lut: MetaLut) {

                        storage.deleteLut(lut)
                    }
                }
            }

        // True when any asset preset's title is already a key in storage.prefs. The page then
        // returns without attaching an adapter or subscribing.
        val noValidLuts = LutStorage.presets
            .any { item -> item.isAssetResource && storage.prefs.contains(item.title) }

        if (noValidLuts) {

            hb.a_2.a.m("No valid LUTs found.")
            return binding.root
        }

        val lutsObserver = a8.j_2<List<MetaLut>>({ luts -> adapter.submitList(luts) }, y7.a_2.e)
        Objects.requireNonNull(lutsObserver, "observer is null")
        // Subscribes through the mapping observer; unexpected failures are reported and rethrown as NPE
        try {
            // Presets always come first and stored LUTs follow them, so preset positions never
            // shift.
            storage.lutsFlow.d(e8.q_2.a_2(lutsObserver, { luts: List<MetaLut> -> LutStorage.presets + luts }))
        } catch (e: NullPointerException) {
            // A NullPointerException is rethrown unchanged. Any other throwable is reported and
            // then wrapped.
            throw e
        } catch (e: Throwable) {
            i6.b_2.m(e)
            l8.a_2.a(e)
            val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
            npe.initCause(e)
            throw npe
        }
        // Registered so that dispose() cancels this subscription.
        disposables.a(lutsObserver)

        val lutsOnMain = e8.q_2(storage.lutsFlow, { luts: List<MetaLut> -> LutStorage.presets + luts })
            .j(t7.b_2.a())
        val deviceObservable = device.i(m8.a_2.c).j()
        Objects.requireNonNull(deviceObservable, "other is null")
        // Any emission from either source rebinds every row. The rebind is posted to the view's
        // thread.
        val combineFunction = y7.a_2.a_3<List<MetaLut>, VideoDevice, Boolean>({ _, _ ->
            binding.root.post { adapter.notifyDataSetChanged() }
        })
        val bufferSize = u7.e_2.a
        val sources = arrayOf<u7.l_2<*>>(lutsOnMain, deviceObservable)
        y7.b_2.a(bufferSize, "bufferSize")
        val combined = e8.y<Any, Boolean>(sources, combineFunction, bufferSize)
        // The combined values are ignored, since the combine exists only for its rebind side
        // effect.
        val combinedObserver = a8.j_2<Boolean>({ }, { })
        combined.d(combinedObserver)
        disposables.a(combinedObserver)

        val progressOnMain = LutStorage.progressByLut.j(t7.b_2.a())
        val progressObserver = a8.j_2<Map<String, Float>>({ progressByNames ->
            adapter.progress = adapter.currentList.map { lut -> progressByNames[lut.title] ?: 0f }.toFloatArray()
            adapter.notifyDataSetChanged()
        }, y7.a_2.e)
        progressOnMain.d(progressObserver)
        disposables.a(progressObserver)

        binding.root.adapter = adapter

        return binding.root
    }

    override fun onStart() = Unit

    override fun dispose() {

        // Cancels every subscription that createView registered.
        disposables.d()
    }
}
