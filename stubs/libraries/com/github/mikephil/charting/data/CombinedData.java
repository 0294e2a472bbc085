/*
 * Stand-in for MPAndroidChart's combined data, com.github.mikephil.charting (no registry serves
 * it): the line data and the bar data of one chart, each replaced by the next one set.
 */
package com.github.mikephil.charting.data;

/**
 * Line and bar data shown together by a CombinedChart.
 */
public class CombinedData {

    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        this.lineData = data;
    }

    public void setData(BarData data) {
        this.barData = data;
    }

    /**
     * The largest x among the line and bar entries, or -Float.MAX_VALUE when there are none.
     */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        if (lineData != null) {
            max = Math.max(max, lineData.getXMax());
        }
        if (barData != null) {
            max = Math.max(max, barData.getXMax());
        }
        return max;
    }
}
