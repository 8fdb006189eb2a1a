/*
 * Draws a FrameLayout spinner of three concentric rings, each an ImageView whose shape drawable
 * gets its own stroke color and dash length, then spins continuously. The three-argument
 * constructor reads the colors from styled attributes and then calls init, which inflates the
 * layout and starts each ring through spinRing. The one-argument constructor does neither, so
 * rings built that way are left unstyled and still.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnenix.bearing.R;

/**
 * This class draws animated rings to form a spinner.
 * Attributes include setting stroke color for rings
 * using shape drawables.
 */

public class FancySpinner extends FrameLayout {

    /**
     * These hold color resource IDs, not color values; spinRing resolves each one with getColor.
     */
    private int innerSpinnerColor;
    private int middleSpinnerColor;
    private int outerSpinnerColor;

    public FancySpinner(Context context) {
        super(context);
    }

    public FancySpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancySpinner(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);

        // read in attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FancySpinner);

        // ring colors, falling back to the app colors
        innerSpinnerColor = attributes.getResourceId(0, mobile.app1NjI4AWo6e.R.color.app_button_color);
        // Indices 0 to 2 follow the attribute order in the FancySpinner styleable, and
        // getResourceId returns the app color given here whenever an attribute is absent.
        middleSpinnerColor = attributes.getResourceId(1, mobile.app1NjI4AWo6e.R.color.app_navigation_bar_color);
        outerSpinnerColor = attributes.getResourceId(2, mobile.app1NjI4AWo6e.R.color.app_button_color);
        // Recycling must come after all three reads, because the TypedArray cannot be used once it
        // has been returned.
        attributes.recycle();

        // init has to run after the colors are assigned, because spinRing reads them.
        init();
    }

    private void init() {

        // inflate layout
        inflate(getContext(), mobile.app1NjI4AWo6e.R.layout.fancy_spinner, this);

        // set background
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // spin inner ring
        spinRing(mobile.app1NjI4AWo6e.R.id.spinner_inner, innerSpinnerColor,
                mobile.app1NjI4AWo6e.R.dimen.spinner_inner_width, 1500);

        // spin middle ring
        spinRing(mobile.app1NjI4AWo6e.R.id.spinner_middle, middleSpinnerColor,
                mobile.app1NjI4AWo6e.R.dimen.spinner_middle_width, 3000);

        // spin outer ring
        spinRing(mobile.app1NjI4AWo6e.R.id.spinner_outer, outerSpinnerColor,
                mobile.app1NjI4AWo6e.R.dimen.spinner_outer_width, 4500);
    }

    /**
     * The ring's drawable must be a GradientDrawable or the cast throws. The width dimension
     * becomes the dash length with a 1000px gap, so each ring shows a short arc whose rotation is
     * visible.
     */
    private void spinRing(int viewId, int color, int width, int duration) {

        ImageView ring = findViewById(viewId);
        GradientDrawable gradientDrawable = (GradientDrawable) ring.getDrawable();

        // set attributes on gradient drawable
        gradientDrawable.setStroke(getResources().getDimensionPixelSize(mobile.app1NjI4AWo6e.R.dimen.spinner_stroke_width),
                getResources().getColor(color),
                getResources().getDimensionPixelSize(width),
                1000.f);

        // spin
        Animation spin = AnimationUtils.loadAnimation(getContext(), mobile.app1NjI4AWo6e.R.anim.spin_360);
        // The resource's duration is overridden per ring. With 1500, 3000 and 4500 ms, the inner
        // ring turns three times for each turn of the outer ring.
        spin.setDuration(duration);
        ring.startAnimation(spin);
    }
}
