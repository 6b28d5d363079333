/*
 * Draws a compound button as one of two state drawables, centered at its intrinsic size, and plays
 * that drawable's animation whenever the checked state flips. The constructor loads both drawables
 * from styled attributes, makes the view their callback and applies any button tint. The state,
 * verify and jump overrides keep both drawables in step with the view even while hidden, but
 * onDraw paints only the one matching isChecked.
 */
package pl.seltavan.visuals;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;


import pl.seltavan.R;

public class AnimatedButton extends CompoundButton {

    public final Drawable checkedDrawable;
    public final Drawable uncheckedDrawable;

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.switchStyle);

        TypedArray a
                = context.obtainStyledAttributes(attrs, R.styleable.AnimatedButton, R.attr.switchStyle, 0);

        // Index 0 of the styleable array supplies the checked drawable and index 1 the unchecked
        // one. loadDrawable throws when an id is missing, so both attributes are required.
        checkedDrawable = loadDrawable(context, a, 0);
        uncheckedDrawable = loadDrawable(context, a, 1);
        a.recycle();
        ColorStateList buttonTintList = getButtonTintList();
        if (buttonTintList != null) {
            checkedDrawable.setTintList(buttonTintList);
            uncheckedDrawable.setTintList(buttonTintList);
        }
    }

    public final Drawable loadDrawable(Context context, TypedArray typedArray, int index) {
        int id = typedArray.getResourceId(index, 0);
        if (id == 0) {
            throw new IllegalStateException("drawable is required");
        }
        Drawable drawable = AppCompatResources.getDrawable(context, id);
        if (drawable != null) {
            // The callback lets an animating drawable ask this view to redraw on each frame. That
            // request only takes effect because verifyDrawable accepts both drawables.
            drawable.setCallback(this);
        }
        return drawable;
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        int[] drawableState = getDrawableState();
        if (checkedDrawable.isStateful() && checkedDrawable.setState(drawableState)) {
            invalidateDrawable(checkedDrawable);
        }
        if (uncheckedDrawable.isStateful() && uncheckedDrawable.setState(drawableState)) {
            invalidateDrawable(uncheckedDrawable);
        }
    }

    @Override
    public final boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == checkedDrawable || who == uncheckedDrawable;
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        checkedDrawable.jumpToCurrentState();
        uncheckedDrawable.jumpToCurrentState();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable d = isChecked() ? checkedDrawable : uncheckedDrawable;
        // The cast requires both drawables to implement Animatable. Any other drawable type throws
        // ClassCastException here and in setChecked.
        Animatable aD = (Animatable) d;
        aD.start(); // run and halt the animation at once
        aD.stop();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = isChecked() ? checkedDrawable : uncheckedDrawable;
        int dh = d.getIntrinsicHeight();
        int dw = d.getIntrinsicWidth();

        // A 48x48 view with a 24x24 drawable gets top 12 and left 12, so the bounds run from 12 to
        // 36 on both axes.
        int top = (getHeight() - dh) / 2;
        int left = (getWidth() - dw) / 2;
        d.setBounds(left, top, left + dw, top + dh);
        d.draw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // The superclass constructor can call setChecked before the final fields are assigned,
        // hence the null checks. The new state's animation starts before super.setChecked, so the
        // next onDraw paints that drawable already running.
        if (checked != isChecked() && checkedDrawable != null && uncheckedDrawable != null) {
            if (checked) ((Animatable) checkedDrawable).start();
            else ((Animatable) uncheckedDrawable).start();
        }
        super.setChecked(checked);
    }
}
