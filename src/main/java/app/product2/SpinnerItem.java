package app.product2;

/**
 * One row of a spinner (adapter.BankAdapter): an id with the text shown for it.
 */
public class SpinnerItem {
    public int id;
    public String name;
    public String label;
    public String key;
    public String title;
}
