/*
 * Handles taps on two kinds of list rows, chosen by the constructor used: deleting a saved aspect
 * ratio from a preference's edit list, or toggling a LUT row's selection. The aspect-ratio branch
 * starts the stored delete without waiting for it and registers the subscription with the
 * preference's composite, so it is disposed together with the preference's other work. It then
 * removes the row from the adapter at once. The LUT branch flips the selection at the holder's
 * position and reports the change to the adapter's listener, if one is set.
 */
package app.ui.settings;

import android.view.View;
import android.widget.ArrayAdapter;

import app.camera.settings.AspectRatioEntity;

import e7.o_2;
import lut.LutAdapter;
import lut.LutItem;
import pl.seltavan.config.prefs.AspectRatioListPreference;

import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Chooses the onClick branch: 1 from the LUT constructor, 0 from the aspect-ratio constructor;
     * any value other than 0 takes the LUT branch.
     */
    public final int kind;
    /**
     * owner, target and payload hold different types for each kind and are cast back in onClick,
     * so the order the constructors store them in must match those casts.
     */
    public final Object owner;
    public final Object target;
    public final Object payload;

    public ActionClickListener(LutAdapter lutAdapter, LutAdapter.ItemHolder itemHolder, LutItem lutItem) {
        this.kind = 1;
        this.owner = lutAdapter;
        this.target = itemHolder;
        this.payload = lutItem;
    }

    public ActionClickListener(AspectRatioListPreference aspectRatioListPreference, AspectRatioEntity aspectRatioEntity, AspectRatioListPreference.AspectRatioEditAdapter editAdapter) {
        this.kind = 0;
        this.owner = aspectRatioListPreference;
        this.target = aspectRatioEntity;
        this.payload = editAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AspectRatioListPreference aspectRatioListPreference = (AspectRatioListPreference) this.owner;
                AspectRatioEntity aspectRatioEntity = (AspectRatioEntity) this.target;
                ArrayAdapter arrayAdapter = (AspectRatioListPreference.AspectRatioEditAdapter) this.payload;
                e7.a_2 completable = aspectRatioListPreference.configs.delete(aspectRatioEntity);
                o_2 scheduler = v7.a_2.b;
                Objects.requireNonNull(completable);
                Objects.requireNonNull(scheduler, "scheduler is null");
                // Runs the delete on the scheduler and keeps the subscription for later disposal.
                l7.g_2 observer = new l7.g_2();
                try {
                    m7.e_2 subscribeOnObserver = new m7.e_2(observer, completable);
                    i7.c_2.e(observer, subscribeOnObserver);
                    g7.c_2 task = scheduler.b(subscribeOnObserver);
                    i7.c_2.c(subscribeOnObserver.b, task);
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable throwable) {
                    // A NullPointerException is rethrown unchanged; any other failure is passed to
                    // the two reporting calls and then rethrown as the cause of a new
                    // NullPointerException.
                    y2.b_2.z(throwable);
                    u7.a_2.c(throwable);
                    NullPointerException nullPointerException = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                    nullPointerException.initCause(throwable);
                    throw nullPointerException;
                }
                g7.b_2 compositeDisposable = aspectRatioListPreference.compositeDisposable;
                compositeDisposable.b(observer);
                // The row leaves the adapter right away, before the delete has finished.
                arrayAdapter.remove(aspectRatioEntity);
                // When the last row is gone, the adapter is invalidated rather than only
                // refreshed, so the list view treats its data as no longer valid.
                if (arrayAdapter.getCount() == 0) {
                    arrayAdapter.notifyDataSetInvalidated();
                    return;
                }
                return;
            default:
                LutAdapter lutAdapter = (LutAdapter) this.owner;
                LutAdapter.ItemHolder itemHolder = (LutAdapter.ItemHolder) this.target;
                LutItem lutItem = (LutItem) this.payload;
                int position = itemHolder.e();
                // The stored flag at this position decides the direction: a selected row is
                // deselected, and any other row is selected.
                if (lutAdapter.selectedPositions.get(position)) {
                    lutAdapter.deselect(position);
                } else {
                    lutAdapter.select(position);
                }
                LutAdapter.Listener listener = lutAdapter.listener;
                if (listener != null) {
                    // The listener gets the clicked item and the adapter's item at the holder's
                    // position, both read after the toggle.
                    listener.onItemChanged(lutItem, lutAdapter.itemAt(itemHolder.e()));
                    return;
                }
                return;
        }
    }
}
