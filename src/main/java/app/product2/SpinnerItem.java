package app.product2;

/**
 * One row of a spinner (BankAdapter): an id, a value sent for it and the title shown.
 */
public class SpinnerItem {
    public int id;
    public String value;
    public String title;

    public SpinnerItem() {
    }

    public SpinnerItem(int id, String title, String value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }
}
