/*
 * Connects an OverlayFragment to two inputs. Audio level updates drive the VU meter, and a result
 * holding a list of URIs starts a LUT import. Both callbacks act only on the fragment passed at
 * construction.
 */
package app.binding;

import java.util.List;

import androidx.activity.result.ActivityResultCallback;

import pl.seltavan.OverlayFragment;
import pl.seltavan.visuals.AudioVolumeMeterView;

import app.ui.binding.OverlayBinding;
import events.Consumer;
import kotlin.jvm.internal.Intrinsics;
import lifecycle.LifecycleScopes;
import timber.log.Timber;
import tuning.TuningGroupAdapter;
import util.CoroutineUtils;

public final class FragmentCallbacks implements ActivityResultCallback, Consumer, TuningGroupAdapter.SelectionListener {
    public final OverlayFragment fragment;

    @Override
    public final void accept(Object obj) {
        OverlayFragment overlayFragment = this.fragment;
        // Only the first two entries are read; an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        float[] fArr = (float[]) obj;
        int i = OverlayFragment.DEFAULT_STATE;
        Intrinsics.checkNotNullParameter(overlayFragment, "this$0");
        OverlayBinding overlayBinding = overlayFragment.binding;
        // A null binding ends in an exception instead of a skipped meter update.
        if (overlayBinding != null) {
            ((AudioVolumeMeterView) overlayBinding.vuMeter).setLevels(fArr[0], fArr[1]);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        OverlayFragment overlayFragment = this.fragment;
        List list = (List) obj;
        int i = OverlayFragment.DEFAULT_STATE;
        Intrinsics.checkNotNullParameter(overlayFragment, "this$0");
        Logger2 logger2 = Logger2.INSTANCE;
        logger2.info("Import uris: " + list);
        // The import is launched in the fragment's lifecycle scope with a LutErrorHandler bound to
        // the same fragment. The URI list is passed to the coroutine as received, after being
        // logged.
        LutErrorHandler lutErrorHandler = new LutErrorHandler(overlayFragment);
        CoroutineUtils.launch(LifecycleScopes.scopeOf(overlayFragment), lutErrorHandler, new ImportLutFilesCoroutine(list, overlayFragment, null), 2);
    }

    public FragmentCallbacks(OverlayFragment overlayFragment) {
        this.fragment = overlayFragment;
    }
}
