package app.prefdialog;

import android.view.View;

import ga.u_2;

import java.util.Objects;

import app.camera.settings.AspectRatioEntity;

import pl.seltavan.config.prefs.AspectRatioListPreference;

public final class RemoveItemClickListener implements View.OnClickListener  {
    public final AspectRatioEntity item;
    public final AspectRatioListPreference preference;
    public final AspectRatioListPreference.RemovableAdapter adapter;

    @Override
    public final void onClick(View view) {
        AspectRatioListPreference this$0 = this.preference;
        AspectRatioEntity item = this.item;
        AspectRatioListPreference.RemovableAdapter this$1 = this.adapter;
        u_2.k(this$0, "this$0");
        u_2.k(item, "$item");
        u_2.k(this$1, "this$1");
        // The item leaves the adapter right after the delete is subscribed, without waiting for
        // any result from it.
        u7.a_2 delete = this$0.configs.delete(item);
        h8.f_2 scheduler = m8.a_2.c;
        Objects.requireNonNull(delete);
        Objects.requireNonNull(scheduler, "scheduler is null");
        v7.c_2 disposable = new b8.g_2(delete, scheduler).c();
        v7.b_2 compositeDisposable = this$0.compositeDisposable;
        u_2.k(compositeDisposable, "compositeDisposable");
        compositeDisposable.a(disposable);
        this$1.remove(item);
        // An emptied list is reported as invalidated, not only as changed.
        if (this$1.getCount() == 0) {
            this$1.notifyDataSetInvalidated();
        }
        return;
    }

    public RemoveItemClickListener(AspectRatioListPreference aspectRatioListPreference, AspectRatioEntity aspectRatioEntity, AspectRatioListPreference.RemovableAdapter removableAdapter) {
        this.preference = aspectRatioListPreference;
        this.item = aspectRatioEntity;
        this.adapter = removableAdapter;
    }
}
