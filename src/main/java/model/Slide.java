/*
 * Fetches the home slider's slides and builds each Slide inline from its JSON element, with the
 * org.json defaults for absent keys.
 */
package model;

import android.content.Context;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;

/**
 * One slide of the home slider: its image and what a tap on it does, by type: 0 nothing, 1 open
 * link in the browser, 2 a brand, 3 the product list of category value, 4 category value, 5 the
 * in-app link value.
 */
public class Slide extends BaseModel {
    public String imageUrl;
    public int type;
    public String link;
    public int value;
    public String name;

    /** The shop's slides in their order; data is a List of Slide. */
    public static void fetchAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.SLIDERS, null, list(item -> {
            Slide slide = new Slide();
            slide.imageUrl = item.optString("image_url");
            // type selects what a tap does. A missing type key gives 0, the type that does
            // nothing.
            slide.type = item.optInt("type");
            slide.link = item.optString("link");
            slide.value = item.optInt("value");
            slide.name = item.optString("name");
            return slide;
        }), callback);
    }
}
