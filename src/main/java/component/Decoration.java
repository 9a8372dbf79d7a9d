package component;

/** How a data set is marked on the chart. */
public interface Decoration {

    /** The shape drawn for a data set, e.g. in its legend. */
    interface Shape {
    }
}
