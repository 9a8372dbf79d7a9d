/*
 * ChartDataSet with an entry-count getter added.
 */
package chart.data;

import entry.ChartEntry;

public interface BaseDataSet<T extends ChartEntry> extends ChartDataSet<T> {

    int getEntryCount();
}
