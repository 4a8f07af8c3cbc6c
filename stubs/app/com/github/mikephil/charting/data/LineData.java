// Stand-in for the chart library's LineData: the data sets a LineChart shows; not the real
// library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of a line chart and their value ranges. */
public class LineData {

    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** The number of entries in all data sets together. */
    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets) count += set.getEntryCount();
        return count;
    }

    /** Lets the chart highlight entries of every data set (or none) on touch. */
    public void setHighlightEnabled(boolean enabled) {
        for (LineDataSet set : mDataSets) set.setHighlightEnabled(enabled);
    }

    /** True when at least one data set may be highlighted. */
    public boolean isHighlightEnabled() {
        for (LineDataSet set : mDataSets) {
            if (set.isHighlightEnabled()) return true;
        }
        return false;
    }

    public float getXMin() {
        float min = Float.POSITIVE_INFINITY;
        for (LineDataSet set : mDataSets) min = Math.min(min, set.getXMin());
        return min;
    }

    public float getXMax() {
        float max = Float.NEGATIVE_INFINITY;
        for (LineDataSet set : mDataSets) max = Math.max(max, set.getXMax());
        return max;
    }

    /** The lowest y of the sets drawn against the given axis, or of all sets if none is. */
    public float getYMin(YAxis.AxisDependency dependency) {
        float min = Float.POSITIVE_INFINITY;
        for (LineDataSet set : setsFor(dependency)) min = Math.min(min, set.getYMin());
        return min;
    }

    /** The highest y of the sets drawn against the given axis, or of all sets if none is. */
    public float getYMax(YAxis.AxisDependency dependency) {
        float max = Float.NEGATIVE_INFINITY;
        for (LineDataSet set : setsFor(dependency)) max = Math.max(max, set.getYMax());
        return max;
    }

    private List<LineDataSet> setsFor(YAxis.AxisDependency dependency) {
        List<LineDataSet> sets = new ArrayList<>();
        for (LineDataSet set : mDataSets) {
            if (set.getAxisDependency() == dependency && set.getEntryCount() > 0) sets.add(set);
        }
        return sets.isEmpty() ? mDataSets : sets;
    }
}
