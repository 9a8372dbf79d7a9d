/*
 * Plain data holder for a grid tile; nothing here parses JSON, so its fields are set by whoever
 * builds the list.
 */
package model;

/**
 * One tile of a category or product grid (GridItemAdapter). type 2 is a category, 1 a product
 * with the step-by-step wizard, 3 a product with the order form.
 */
public class GridItem {
    public int id;
    public String title;
    public String imagePath;
    public int type;
    public String description;
    public String extra;
}
