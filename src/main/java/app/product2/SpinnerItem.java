package app.product2;

/**
 * One entry of a spinner: its id and the text shown (label, or title when there is no label).
 */
public class SpinnerItem {
    public int id;
    public String title;
    public String label;
}
