package app.product2;

/**
 * One entry of a spinner (BankAdapter): id is the entry's id, title its text.
 */
public class SpinnerItem {
    public int id;
    public String value;
    public String title;
    public int type;
    public String hint;

    /** The text the spinner shows. */
    @Override
    public String toString() {
        return title;
    }
}
