// Stand-in for the chart library's ComponentBase: what the chart's parts (axes, description,
// legend) share; not the real library.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

/** A part of the chart that can be switched off and is drawn with a text colour and size. */
public abstract class ComponentBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private final float mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
            Resources.getSystem().getDisplayMetrics());

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** Text size in pixels (10sp). */
    public float getTextSize() {
        return mTextSize;
    }
}
