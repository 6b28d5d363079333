/*
 * Shows a toggle as one of two animated vector drawables, videoToStill while checked and
 * stillToVideo while not, centered beneath a ProgressArcDrawable foreground. Flipping the checked
 * state starts the drawable for the new state. Attaching to a window starts and stops the current
 * drawable, and onDraw grays it out while the view is disabled.
 */
package pl.seltavan.visuals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import app.camera.ui.ProgressArcDrawable;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import pl.seltavan.R;

public class RecModeButton extends CompoundButton {

    public final AnimatedVectorDrawableCompat videoToStill;
    public final AnimatedVectorDrawableCompat stillToVideo;

    public RecModeButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.switchStyle);
        setForeground(new ProgressArcDrawable(context.getResources()));
        getForeground().applyTheme(context.getTheme());
        videoToStill = AnimatedVectorDrawableCompat
                .create(context, R.drawable.vid_to_still);
        stillToVideo = AnimatedVectorDrawableCompat
                .create(context, R.drawable.still_to_vid);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnimatedVectorDrawableCompat aD = isChecked() ? videoToStill : stillToVideo;
        aD.start(); // run and halt the animation at once
        aD.stop();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AnimatedVectorDrawableCompat d = isChecked() ? videoToStill : stillToVideo;
        // The filter is set on every draw, so enabling the view again clears the gray. SRC_IN
        // keeps the drawable's shape and replaces its colors with gray.
        if (isEnabled())
            d.setColorFilter(null);
        else d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        int dh = d.getIntrinsicHeight();
        int dw = d.getIntrinsicWidth();

        int top = (getHeight() - dh) / 2;
        int left = (getWidth() - dw) / 2;
        d.setBounds(left, top, left + dw, top + dh);
        d.draw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != isChecked()) {
            // These checks cover setChecked calls made from the superclass constructor, which run
            // before the final fields are assigned.
            if (videoToStill != null && stillToVideo != null)
                if (checked) videoToStill.start();
                else stillToVideo.start();
        }
        super.setChecked(checked);
    }
}
