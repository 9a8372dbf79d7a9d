package render;

/** Draws a chart data set. */
public interface SetRenderer {
}
