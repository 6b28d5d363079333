/*
 * Opens the aspect-ratio delete list on a long press. It builds a new edit adapter and loads all
 * stored ratios into it through an asynchronous query. ConfigsConsumer and CallbackDispatcher
 * receive the results, and the subscription is kept in the preference's composite. Returning true
 * marks the long press as consumed.
 */
package app.ui.settings;

import android.content.Context;
import android.view.View;

import app.callbacks.CallbackDispatcher;
import app.log.AppLog;
import app.transport.ConfigsConsumer;
import e7.p_2;
import pl.seltavan.config.prefs.AspectRatioListPreference;

import java.util.Objects;

public final class DeletePopupLongClickListener implements View.OnLongClickListener {
    public final AspectRatioListPreference preference;

    @Override
    public final boolean onLongClick(View view) {
        AspectRatioListPreference preference = this.preference;
        AppLog.instance.debug("showDeletePopup()");
        Context context = preference.a;
        // A new adapter is built on every long press, so each popup starts from the query result
        // rather than from an earlier list.
        AspectRatioListPreference.AspectRatioEditAdapter aspectRatioEditAdapter = preference.new AspectRatioEditAdapter(context);
        p_2 single = preference.configs.observeAll().l(v7.a_2.b).g(f7.a_2.a());
        ConfigsConsumer configsConsumer = new ConfigsConsumer(preference, aspectRatioEditAdapter);
        Objects.requireNonNull(single);
        g7.c_2 disposable = new p7.c_2<>(single, configsConsumer).j(new CallbackDispatcher(aspectRatioEditAdapter), j7.a_2.e);
        g7.b_2 compositeDisposable = preference.compositeDisposable;
        // The composite holds the subscription, so it can be disposed together with the
        // preference's other work.
        compositeDisposable.b(disposable);
        return true;
    }

    public DeletePopupLongClickListener(AspectRatioListPreference aspectRatioListPreference) {
        this.preference = aspectRatioListPreference;
    }
}
