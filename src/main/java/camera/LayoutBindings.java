/*
 * Holds six views of a screen layout under generic names, with one constructor for each layout
 * shape. Both constructors fill the same six final fields, so a caller must know which constructor
 * built the instance before casting a field back to its view type.
 */
package camera;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

public final class LayoutBindings {
    /**
     * The fields are typed Object because each constructor stores different view classes in them,
     * such as a TextView or an ImageButton in primaryView.
     */
    public final Object rootLayout;
    public final Object primaryView;
    public final Object secondaryView;
    public final Object containerView;
    public final Object tertiaryView;
    public final Object contentView;

    public LayoutBindings(RelativeLayout rootLayout, TextView primaryView, FragmentContainerView secondaryView, View containerView, TextView tertiaryView, SurfaceView contentView) {
        this.rootLayout = rootLayout;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.containerView = containerView;
        this.tertiaryView = tertiaryView;
        this.contentView = contentView;
    }

    /**
     * In this parameter list tertiaryView comes before secondaryView, unlike the other
     * constructor, so check positions when calling.
     */
    public LayoutBindings(ConstraintLayout rootLayout, ImageButton primaryView, ImageButton tertiaryView, ImageButton secondaryView, FrameLayout containerView, ViewPager2 contentView) {
        this.rootLayout = rootLayout;
        this.primaryView = primaryView;
        this.tertiaryView = tertiaryView;
        this.secondaryView = secondaryView;
        this.containerView = containerView;
        this.contentView = contentView;
    }
}
