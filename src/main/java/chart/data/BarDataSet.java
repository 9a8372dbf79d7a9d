/*
 * Bar-chart data set over BarChartEntry, adding getters for bar, shadow, highlight, stack-label,
 * value-text, fill-alpha and border styling.
 */
package chart.data;

import entry.BarChartEntry;

public interface BarDataSet extends BaseDataSet<BarChartEntry> {

    int getBarColor();

    boolean isDrawBarShadow();

    int getHighlightColor();

    String[] getStackLabels();

    int getValueTextColor();

    int getFillAlpha();

    float getBarBorderWidth();
}
