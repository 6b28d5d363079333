package app.prefdialog;

import android.content.Context;
import android.view.View;

import app.dispatch.DeleteConsumer;
import j2.ActionHandler;

import f8.l_2;

import ga.u_2;

import java.util.Objects;

import pl.seltavan.config.prefs.AspectRatioListPreference;

import u7.o_2;
import u7.t_2;

/**
 * Long-click handler that builds a RemovableAdapter and loads its entries from the repository.
 * Returning true consumes the long click, so no plain click follows.
 */
public final class DeletePopupListener implements View.OnLongClickListener {
    public final AspectRatioListPreference preference;

    @Override
    public final boolean onLongClick(View view) {
        AspectRatioListPreference pref = preference;
        u_2.k(pref, "this$0");
        hb.a_2.a.j("showDeletePopup()");

        Context context = pref.a;
        u_2.k(context, "context");
        AspectRatioListPreference.RemovableAdapter adapter = pref.new RemovableAdapter(context);
        t_2 repository = pref.configs.getRepository().i(m8.a_2.c);
        o_2 ui = t7.b_2.a();
        DeleteConsumer onSuccess = new DeleteConsumer(pref, adapter, 6);
        ActionHandler handler = new ActionHandler(adapter, 6);
        y7.a_2.g_2 onError = y7.a_2.e;
        a8.f_2 observer = new a8.f_2<>(handler, onError);
        Objects.requireNonNull(observer, "observer is null");
        // Inlined subscription chain; failures while subscribing are rethrown as NullPointerException.
        try {
            f8.c_2 successObserver = new f8.c_2<>(observer, onSuccess);
            Objects.requireNonNull(successObserver, "observer is null");
            try {
                // Results are delivered through ui; onSuccess gets both the preference and the new
                // adapter.
                repository.c(new l_2<>(successObserver, ui));
            } catch (NullPointerException e) {
                // A NullPointerException passes through unchanged; any other throwable is wrapped
                // with its cause kept.
                throw e;
            } catch (Throwable e) {
                i6.b_2.m(e);
                NullPointerException npe = new NullPointerException("subscribeActual failed");
                npe.initCause(e);
                throw npe;
            }
        } catch (NullPointerException e) {
            // The inner wrapper is itself an NPE, so this rethrows it rather than wrapping it
            // twice.
            throw e;
        } catch (Throwable e) {
            i6.b_2.m(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }

        // Reached only if subscribing did not throw.
        v7.b_2 compositeDisposable = pref.compositeDisposable;
        u_2.k(compositeDisposable, "compositeDisposable");
        compositeDisposable.a(observer);
        return true;
    }

    public DeletePopupListener(AspectRatioListPreference aspectRatioListPreference) {
        this.preference = aspectRatioListPreference;
    }
}
