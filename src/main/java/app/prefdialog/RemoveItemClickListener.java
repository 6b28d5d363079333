/*
 * Deletes one stored aspect ratio when its remove button is clicked. The deletion runs on the IO
 * scheduler, while the entry is dropped from the popup's adapter at once. The deletion
 * subscription is tracked in the preference's composite disposable.
 */
package app.prefdialog;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import app.camera.settings.AspectRatioEntity;

import pl.seltavan.config.prefs.AspectRatioListPreference;

public final class RemoveItemClickListener implements View.OnClickListener  {
    public final AspectRatioEntity item;
    public final AspectRatioListPreference preference;
    public final AspectRatioListPreference.RemovableAdapter adapter;

    @Override
    public final void onClick(View view) {
        AspectRatioListPreference preference = this.preference;
        AspectRatioEntity item = this.item;
        AspectRatioListPreference.RemovableAdapter adapter = this.adapter;
        Intrinsics.checkNotNullParameter(preference, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(adapter, "this$1");
        // The list is updated right after this call, without waiting for the store to confirm the
        // deletion.
        Disposable disposable = preference.getConfigs().deleteAspectRatio(item).subscribeOn(Schedulers.io()).subscribe();
        preference.getCompositeDisposable().add(disposable);
        adapter.remove(item);
        // Once the last entry is gone, the adapter reports its data as invalid, so the list view
        // showing it drops its contents.
        if (adapter.getCount() == 0) {
            adapter.notifyDataSetInvalidated();
        }
        return;
    }

    /**
     * Each listener instance is bound to one entry and the adapter that holds it.
     */
    public RemoveItemClickListener(AspectRatioListPreference aspectRatioListPreference, AspectRatioEntity aspectRatioEntity, AspectRatioListPreference.RemovableAdapter removableAdapter) {
        this.preference = aspectRatioListPreference;
        this.item = aspectRatioEntity;
        this.adapter = removableAdapter;
    }
}
