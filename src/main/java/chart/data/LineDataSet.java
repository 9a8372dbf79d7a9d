/*
 * ChartDataSet fixed to LineChartEntry, declaring no members of its own.
 */
package chart.data;

import entry.LineChartEntry;

public interface LineDataSet extends ChartDataSet<LineChartEntry> {
}
