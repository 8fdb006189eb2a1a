package com.pelnenix.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button that shows an on or off state, set by its owner rather than by clicks.
 */
public class StyledCustomToggleButton extends AppCompatButton {

    public StyledCustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedState(boolean checked) {
        setSelected(checked);
    }
}
