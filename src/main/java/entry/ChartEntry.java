package entry;

/** One value shown by a chart data set. */
public interface ChartEntry {
}
