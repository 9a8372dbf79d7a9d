/*
 * Models the category tree and the calls that fetch it. parse reads one category and recurses
 * through parseList into sub_categories, while products go to Product.parseProducts; both lists
 * stay null when their key is absent. Each fetch method posts to one endpoint with a parser that
 * shapes ApiResponse.data as that method's comment states.
 */
package model;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import api.ApiUrls;
import app.product2.BaseModel;
import app.product2.Product;
import callback.ResponseCallback;

/**
 * A product category of the shop. hint is the placeholder of the spinner of its children in the
 * fast drill-down; subCategories and products are filled where the reply carries them.
 */
public class Category extends BaseModel {
    public int id;
    public String title;
    public String imagePath;
    public String description;
    public String extra;
    public String hint;
    public List<Category> subCategories;
    public List<Product> products;

    /**
     * Unlike the optional fields, id is read with getInt, so an entry without a numeric id throws
     * out of parse.
     */
    private static Category parse(JSONObject json) throws Exception {
        Category category = new Category();
        category.id = json.getInt("id");
        category.title = json.optString("title");
        category.imagePath = json.optString("image_path");
        category.description = json.optString("description");
        category.extra = json.optString("extra");
        category.hint = json.optString("hint");
        // has is checked first, so an absent list leaves the field null, which is distinct from an
        // empty array in the reply.
        if (json.has("sub_categories")) {
            category.subCategories = parseList(json.getJSONArray("sub_categories"));
        }
        if (json.has("products")) {
            category.products = Product.parseProducts(json.getJSONArray("products"));
        }
        return category;
    }

    private static List<Category> parseList(JSONArray array) throws Exception {
        // Shared by parse and the fetch methods, so nested categories of any depth are read the
        // same way.
        return (List<Category>) list(Category::parse).parse(array);
    }

    /** The root categories, each with its subCategories and products; data is a List of Category. */
    public static void fetchAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.CATEGORIES, null, result -> parseList((JSONArray) result), callback);
    }

    /**
     * The children of categoryId (0: the root): data is a List of two lists, the child Categories
     * and the category's Products.
     */
    public static void fetchChildren(int categoryId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        post(context, ApiUrls.CATEGORY_CHILDREN, values, result -> {
            JSONObject json = (JSONObject) result;
            // The reply must hold both a categories and a products array, because getJSONArray
            // throws if either is missing. The two lists come back in this fixed order: get(0) is
            // the child categories and get(1) the products.
            return Arrays.asList(parseList(json.getJSONArray("categories")), Product.parseProducts(json.getJSONArray("products")));
        }, callback);
    }

    /** The categories from the root level down to categoryId itself; data is a List of Category. */
    public static void getCategoryPath(int categoryId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        post(context, ApiUrls.CATEGORY_PATH, values, result -> parseList((JSONArray) result), callback);
    }

    /** Every category that has products, with its products and their prices; data is a List of Category. */
    public static void fetchPriceList(Context context, ResponseCallback callback) {
        post(context, ApiUrls.PRICE_LIST, null, result -> parseList((JSONArray) result), callback);
    }
}
