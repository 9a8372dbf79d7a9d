/*
 * A plain holder: the no-argument constructor leaves every field at its default (0 or null), while
 * the three-argument one fills id, label and value but not type or hint.
 */
package app.product2;

/**
 * One entry of a spinner: the id it stands for and the label it shows.
 */
public class SpinnerItem {
    public int id;
    public String value;
    public String label;
    /** Fast categories: 2 a category, 1 a product; hint is a category's child spinner placeholder. */
    public int type;
    public String hint;

    /** The label, which the spinner adapter shows. */
    @Override
    public String toString() {
        return label;
    }

    public SpinnerItem() {
    }

    public SpinnerItem(int id, String label, String value) {
        this.id = id;
        this.label = label;
        this.value = value;
    }
}
