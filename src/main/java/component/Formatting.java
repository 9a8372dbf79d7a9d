package component;

/** How a chart's values are turned into text. */
public interface Formatting {

    /** Formats the values a data set draws. */
    interface ValueFormat {
    }
}
