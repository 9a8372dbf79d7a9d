/*
 * A plain holder: nothing here fills its fields or calls the server.
 */
package app.product2;

/**
 * One entry of a product's count list: a count (or a tier's upper count) with its price factor.
 */
public class CountItem extends BaseModel {
    public int id;
    public int count;
    public double price;
    public String label;
}
