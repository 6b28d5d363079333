/*
 * Tuning tab listing bundled and imported LUTs and applying the chosen one to the device
 * configuration. createView hides the slider, wires adapter callbacks for import, removal and
 * selection, and subscribes the adapter to storage and import updates. Those subscriptions share
 * one CompositeDisposable that reset clears.
 */
package lut

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import databinding.TuningLutBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import pl.seltavan.visuals.AdjustSlider
import tuning.ControlItem
import app.videostream.VideoStreamReader

class LutTuningTab(
  device: VideoDevice,
  private val importLutLauncher: ActivityResultLauncher<String>,
  private val storage: LutStorage,
  private val videoStreamReader: VideoStreamReader,
) : ControlItem {
  override val icon: Int = R.drawable.ic_lut_pallete
  override val title: Int = R.string.tune_lut

  private val configs = ConfigDatabase.getInstance().configs()
  private val deviceState = deviceStateOf(device)

  /**
   * Bundled LUTs from raw resources, listed ahead of imported ones in every emission below.
   */
  private val luts = listOf(
    LutItem.create(R.raw.warm, "Warm"),
    LutItem.create(R.raw.cool, "Cool"),
    LutItem.create(R.raw.blackwhite, "Black & White"),
    LutItem.create(R.raw.sepia, "Sepia"),
  )

  private val compositeDisposable = CompositeDisposable()

  override fun reset() {
    // clear disposes the subscriptions but leaves the container usable for the next createView.
    compositeDisposable.clear()
  }

  @SuppressLint("RxLeakedSubscription", "CheckResult")
  override fun createView(
    inflater: LayoutInflater,
    parent: ViewGroup,
    adjustSlider: AdjustSlider
  ): View {
    adjustSlider.hide()

    val binding = TuningLutBinding.inflate(inflater, parent, false)
    val adapter = LutAdapter(parent.context, videoStreamReader)

    adapter.listener = object : LutAdapter.LutAdapterListener {

      override fun onImportClicked() {
        importLutLauncher.launch("*/*")
      }

      override fun onLutRemoved(lutItem: LutItem): Boolean = storage.removeLut(lutItem)

      override fun onLutSelected(lutItem: LutItem, useCache: Boolean) {
        // Maps device state through lutStateOf for this item and cache flag, subscribing on the
        // engine scheduler and writing to the config sink.
        deviceState.map(lutStateOf(lutItem, useCache))
          .subscribeOn(Providers.ENGINE_PROVIDER)
          .subscribe(configs.configSink())
      }
    }

    compositeDisposable.add(
      storage.lutsState().map { luts + it }
        .subscribe(adapter::updateLutList)
    )

    // zipWith pairs the nth list with the nth device state, so the adapter always gets a list
    // together with a config.
    compositeDisposable.add(
      storage.lutsState().map { luts + it }
        .observeOn(AndroidSchedulers.mainThread())
        .zipWith(deviceState.subscribeOn(Providers.ENGINE_PROVIDER).toObservable()) { lutStates, config ->
          adapter.updateLutStates(lutStates, config)
          // Scrolls to the adapter's selected position once the states are refreshed.
          binding.root.scrollToPosition(adapter.selectedPosition)
        }
        .subscribe()
    )

    // Pairs of item and float from the shared companion subject reach the adapter on the main
    // thread.
    compositeDisposable.add(
      LutStorage.Companion.lutSubject()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(adapter::lutImport)
    )

    binding.root.adapter = adapter
    return binding.root
  }

  override fun onClick(view: View) {}
}
