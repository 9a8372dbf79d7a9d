/*
 * An immutable pair of strings, a title and its value, set once in the constructor.
 */
package app.product2;

/**
 * One row of the order summary on the wizard's payment step, e.g. "تعداد" and "2".
 */
public class SummaryItem {
    public final String title;
    public final String value;

    public SummaryItem(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
