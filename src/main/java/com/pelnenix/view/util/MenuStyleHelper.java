package com.pelnenix.view.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

public class MenuStyleHelper {

    /**
     * Tints the toolbar's navigation (drawer or up) icon in the title's colour.
     */
    public static void tintDrawerUpButton(Toolbar toolbar, int color) {
        Drawable icon = toolbar.getNavigationIcon();
        if (icon != null) {
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
