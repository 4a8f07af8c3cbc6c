// Stand-in for the chart library's Legend; not the real library.
package com.github.mikephil.charting.components;

/**
 * While enabled, the chart draws the label of each data set that has one, next to a square of
 * the set's colour, in its bottom-left corner.
 */
public class Legend extends ComponentBase {
}
