/*
 * Serves an overlay fragment as more than one callback. An activity result carrying a list of URIs
 * starts a coroutine that imports them, with failures going to an ImportExceptionHandler. A state
 * change shows a button only while the notification queue has entries.
 */
package app.overlay.ui;

import android.view.View;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultCallback;

import java.util.List;

import kotlinx.coroutines.CoroutineExceptionHandler;

import app.notify.NotificationQueue;
import events.Consumer;
import pl.seltavan.OverlayFragment;
import tuning.TuningGroupAdapter;

import com.google.android.material.datepicker.c_2;

public final class OverlayResultHandler implements Consumer, ActivityResultCallback, TuningGroupAdapter.GroupListener {

    public final OverlayFragment fragment;

    @Override
    public void onActivityResult(final Object output) {
        final OverlayFragment res = fragment;
        final List uris = (List) output;

        la.a_2.c.a("Import uris: " + uris, new Object[0]);
        final ImportExceptionHandler handler = new ImportExceptionHandler(CoroutineExceptionHandler.Key, res);
        e8.c_2.l(u8.p0_2.a, handler, null, new ImportLutFilesCoroutine(uris, res, null), 2, null);
    }

    @Override
    public void onStateChanged(final Object notifEvent) {
        // Each state change rechecks the whole queue, so the button hides as soon as the queue
        // empties.
        final c_2 binding = fragment.binding;
        ((ImageButton) binding.h).setVisibility(NotificationQueue.INSTANCE.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // kind is not used
    public OverlayResultHandler(OverlayFragment fragment, int kind) {
        this.fragment = fragment;
    }

}
