// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets one chart shows. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> mDataSets;

    protected ChartData(List<? extends T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<>() : new ArrayList<>(dataSets);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : mDataSets) n += set(set).getEntryCount();
        return n;
    }

    /** Ranges are computed each time the chart draws, so there is nothing to recompute here. */
    public void notifyDataChanged() {
    }

    public void clearValues() {
        mDataSets.clear();
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) set(set).setDrawValues(enabled);
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) set(set).setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) set(set).setValueTextColor(color);
    }

    public static DataSet<?> set(IDataSet<?> set) {
        return (DataSet<?>) set;
    }
}
