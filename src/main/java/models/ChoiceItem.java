package models;

/**
 * One choice in a spinner of the fast category drill-down: a category (type 2) whose children
 * follow, or a product (type 1). hint is the placeholder of the category's child spinner.
 */
public class ChoiceItem {
    public String title;
    public int id;
    public int type;
    public String hint;
}
