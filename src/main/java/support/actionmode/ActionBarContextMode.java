/*
 * Action mode displayed in an ActionBarContextView. Title, subtitle, custom view and the
 * title-optional flag are pushed to that view, while menu preparation, item selection and
 * finishing are delegated to the a_2.a_3 callback. The MenuBuilder created in the constructor
 * routes its item and mode events back here.
 */
package support.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.c_2;

import support.actionmode.a_2;
import support.actionmode.g_2;

import java.lang.ref.WeakReference;

public class ActionBarContextMode extends a_2 implements MenuBuilder.Callback {

    public Context context;
    public boolean finished;
    public ActionBarContextView contextView;
    public a_2.a_3 callback;
    public MenuBuilder menu;
    public WeakReference<View> customViewRef;

    public ActionBarContextMode(Context context, ActionBarContextView contextView,
                                a_2.a_3 callback, boolean isFloating) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;

        this.menu = new MenuBuilder(contextView.getContext())
                .setDefaultShowAsAction(1);
        // Registering this as the menu callback routes item clicks to onMenuItemSelected and mode
        // changes to onMenuModeChange.
        this.menu.setCallback(this);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // A menu mode change re-runs preparation through i() before calling n() on contextView.d_4
        // when that is set.
        this.i();
        c_2 anchorView = this.contextView.d_4;
        if (anchorView != null) {
            anchorView.n();
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        return callback.a(this, menuItem);
    }

    @Override
    public void c() {
        // The finished flag makes repeated calls no-ops, so callback.c runs at most once per mode.
        if (this.finished) return;
        this.finished = true;
        this.contextView.sendAccessibilityEvent(32);
        this.callback.c(this);
    }

    @Override
    public View d() {
        // Null when no custom view was set or it has been garbage-collected.
        return this.customViewRef != null ? (View) this.customViewRef.get() : null;
    }

    @Override
    public Menu e() {
        return this.menu;
    }

    @Override
    public MenuInflater f() {
        // A new g_2 is built on every call, using the view's context rather than the stored one.
        return new g_2(this.contextView.getContext());
    }

    @Override
    public CharSequence g() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence h() {
        return this.contextView.getTitle();
    }

    @Override
    public void i() {
        this.callback.d(this, this.menu);
    }

    @Override
    public boolean j() {
        return this.contextView.E;
    }

    @Override
    public void k(View view) {
        this.contextView.setCustomView(view);
        // Only a weak reference is kept, so the mode itself does not keep the custom view alive.
        this.customViewRef = view != null ? new WeakReference<View>(view) : null;
    }

    @Override
    public void l(int resId) {
        // String resources are resolved through the context given at construction.
        CharSequence subtitle = this.context.getString(resId);
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void m(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void n(int resId) {
        CharSequence title = this.context.getString(resId);
        this.contextView.setTitle(title);
    }

    @Override
    public void o(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void p(boolean titleOptional) {
        // The flag is stored in the inherited field b as well as forwarded to the view.
        this.b = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }

}
