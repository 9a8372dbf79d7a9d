package entry;

/** An entry drawn as a point of a line. */
public interface LineChartEntry extends ChartEntry {
}
