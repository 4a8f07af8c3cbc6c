// Stand-in for the chart library's Description; not the real library.
package com.github.mikephil.charting.components;

/** A text the chart draws in its bottom-right corner when it is not empty. */
public class Description extends ComponentBase {

    private String mText = "";

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text != null ? text : "";
    }
}
