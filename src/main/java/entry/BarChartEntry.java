package entry;

/** An entry drawn as a bar. */
public interface BarChartEntry extends ChartEntry {
}
