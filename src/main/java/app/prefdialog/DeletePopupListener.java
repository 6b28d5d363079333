/*
 * Long-pressing the aspect-ratio preference loads the stored ratios on the IO scheduler. On the
 * main thread it fills an adapter of removable entries with them and shows that adapter in the
 * preference's popup. The subscription joins the preference's composite disposable, so it is
 * disposed along with the preference's other work.
 */
package app.prefdialog;

import android.content.Context;
import android.view.View;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

import pl.seltavan.config.prefs.AspectRatioListPreference;


public final class DeletePopupListener implements View.OnLongClickListener {
    public final AspectRatioListPreference preference;

    @Override
    public final boolean onLongClick(View view) {
        AspectRatioListPreference pref = preference;
        Intrinsics.checkNotNullParameter(pref, "this$0");
        Timber.d("showDeletePopup()");

        Context context = pref.getContext();
        Intrinsics.checkNotNullParameter(context, "context");
        // A new, empty adapter is made on each long press, so entries from earlier presses are not
        // listed twice.
        AspectRatioListPreference.RemovableAdapter adapter = pref.new RemovableAdapter(context);
        // The stored (custom) ratios are listed with their remove buttons.
        Disposable disposable = pref.getConfigs().listAspectRatios().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // This runs on the main thread because of observeOn, so it can touch the
                    // adapter and show the popup. If loading fails, the error is only logged and
                    // no popup appears.
                    adapter.addAll(list);
                    pref.showPopup(adapter);
                }, Timber::e);
        pref.getCompositeDisposable().add(disposable);
        // Returning true consumes the long press, so no regular click follows it.
        return true;
    }

    public DeletePopupListener(AspectRatioListPreference aspectRatioListPreference) {
        this.preference = aspectRatioListPreference;
    }
}
