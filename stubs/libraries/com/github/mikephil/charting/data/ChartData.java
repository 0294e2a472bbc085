/*
 * Stand-in for MPAndroidChart's chart data base class, com.github.mikephil.charting (no registry
 * serves it): it keeps its data sets and works out the largest x among them.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets of one kind that a chart shows.
 *
 * @param <T> the kind of data set
 */
public abstract class ChartData<T extends DataSet<?>> {

    private final List<T> dataSets;

    @SafeVarargs
    protected ChartData(T... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /**
     * The largest x of all the data sets' entries, or -Float.MAX_VALUE when there are none.
     */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T dataSet : dataSets) {
            max = Math.max(max, dataSet.getXMax());
        }
        return max;
    }
}
