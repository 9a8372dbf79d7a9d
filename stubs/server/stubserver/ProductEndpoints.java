package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The stand-in back end's endpoints for the product order form: product, files, gallery and adding to the cart, registered by StubServer's constructor.
 */
class ProductEndpoints {
    private final StubServer server;

    ProductEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("product/upload-file", this::uploadFile);
        server.endpoints.put("product/upload-option-file", this::uploadOptionFile);
        server.endpoints.put("product/option-text", this::optionText);
        server.endpoints.put("product/categories", this::categories);
        server.endpoints.put("product/price", r -> StubServer.ok(price(r)));
        server.endpoints.put("gallery/categories", this::galleryCategories);
        server.endpoints.put("gallery/items", this::galleryItems);
        server.endpoints.put("cart/add", this::addToCart);
    }

    /** The shop's product that the request's product_id names. */
    private JSONObject product(StubServer.Request request) throws Exception {
        JSONObject product = server.find("products", request.intField("product_id"));
        if (product == null || product.getInt("company_id") != server.company(request).getInt("id")) {
            throw new StubServer.Failure("محصول مورد نظر یافت نشد");
        }
        return server.productJson(product);
    }

    /** The product's option with this id, or null. */
    private static JSONObject option(JSONObject product, int optionId) throws Exception {
        JSONObject groups = product.getJSONObject("options");
        for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
            JSONArray options = groups.getJSONArray(keys.next());
            for (int i = 0; i < options.length(); i++) {
                if (options.getJSONObject(i).getInt("id") == optionId) {
                    return options.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject withId(JSONArray list, int id) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Keeps the request's file for the user (0 before login) and answers it as UploadedFile.parseFile reads it. */
    private JSONObject store(StubServer.Request request, int fileId, int optionId) throws Exception {
        StubServer.Upload upload = request.files.get("file");
        if (upload == null || upload.bytes.length == 0) {
            throw new StubServer.Failure("فایلی ارسال نشده است");
        }
        JSONArray uploads = server.rows("uploads");
        int id = server.nextId("uploads");
        String name = upload.fileName;
        String path = server.keep("uploads/orders/" + id + "-" + name, upload);
        uploads.put(new JSONObject().put("id", id).put("user_id", server.userId(request))
                .put("product_id", request.intField("product_id")).put("file_id", fileId).put("option_id", optionId)
                .put("path", path).put("size", upload.bytes.length));
        int dot = name.lastIndexOf('.');
        return StubServer.ok(new JSONObject().put("name", 0).put("type", "").put("tempName", "").put("error", 0)
                .put("size", upload.bytes.length).put("fileName", path.substring(path.lastIndexOf('/') + 1))
                .put("realFileName", name).put("extension", dot < 0 ? "" : name.substring(dot + 1)).put("path", path)
                .put("file_id", fileId).put("option_id", optionId));
    }

    /** product/upload-file (product_id, file_id, width, height, file): the file of a file slot. */
    private JSONObject uploadFile(StubServer.Request request) throws Exception {
        JSONObject product = product(request);
        int fileId = request.intField("file_id");
        if (withId(product.optJSONArray("files"), fileId) == null) {
            throw new StubServer.Failure("فایل مورد نظر برای این محصول تعریف نشده است");
        }
        return store(request, fileId, 0);
    }

    /** product/upload-option-file (product_id, option_id, file): a file of a file option. */
    private JSONObject uploadOptionFile(StubServer.Request request) throws Exception {
        JSONObject option = option(product(request), request.intField("option_id"));
        if (option == null || option.getInt("type") != 8) {
            throw new StubServer.Failure("گزینه مورد نظر فایل نمی‌پذیرد");
        }
        return store(request, 0, option.getInt("id"));
    }

    /** product/option-text (product_id, option_id, value: the file's name, name: its path): drops a file option's file of the user (0 before login). */
    private JSONObject optionText(StubServer.Request request) throws Exception {
        int userId = server.userId(request);
        JSONArray uploads = server.rows("uploads");
        for (int i = 0; i < uploads.length(); i++) {
            JSONObject upload = uploads.getJSONObject(i);
            if (upload.getInt("user_id") == userId && upload.getInt("option_id") == request.intField("option_id")
                    && upload.getString("path").equals(request.field("name"))) {
                uploads.remove(i);
                return StubServer.ok(true);
            }
        }
        throw new StubServer.Failure("فایل مورد نظر یافت نشد");
    }

    /** product/categories (category_id): the titles from the shop's top category down to this one. */
    private JSONObject categories(StubServer.Request request) throws Exception {
        int companyId = server.company(request).getInt("id");
        JSONArray chain = new JSONArray();
        JSONObject category = server.find("categories", request.intField("category_id"));
        while (category != null && category.getInt("company_id") == companyId) {
            JSONArray up = new JSONArray().put(new JSONObject().put("id", category.getInt("id")).put("title", category.getString("title")));
            for (int i = 0; i < chain.length(); i++) {
                up.put(chain.get(i));
            }
            chain = up;
            category = server.find("categories", category.getInt("parent_id"));
        }
        return StubServer.ok(chain);
    }

    /**
     * The order's price by the shop's rules, as the app's Product computes it: the base price by
     * size, the count price, each chosen option's price times its number, rounded to the shop's
     * step.
     */
    private double price(StubServer.Request request) throws Exception {
        JSONObject p = product(request);
        int count = request.intField("count");
        int quantity = request.intField("quantity");
        double width = Double.parseDouble(request.field("width"));
        double height = Double.parseDouble(request.field("height"));
        if (p.optBoolean("enforce_minimum_size")) {
            width = Math.max(p.getDouble("min_width"), width);
            height = Math.max(p.getDouble("min_length"), height);
        }
        float unitPrice = (float) p.getDouble("price");
        float baseWidth = (float) p.getDouble("base_width");
        float baseHeight = (float) p.getDouble("base_height");
        double base = 0;
        if (p.getInt("size_type") == 2) {
            base = unitPrice;
        } else if (p.getInt("size_type") == 1) {
            if (p.getBoolean("set_base_dimension")) {
                base = Math.min(Math.ceil((float) width / baseWidth) * Math.ceil((float) height / baseHeight),
                        Math.ceil(height / baseWidth) * Math.ceil(width / baseHeight)) * unitPrice;
            } else {
                base = unitPrice * width * height * Double.parseDouble(request.field("size_factor"));
            }
        }
        JSONObject counts = p.getJSONArray("counts").getJSONObject(0);
        JSONArray items = counts.getJSONArray("items");
        int type = counts.getInt("type");
        double countPrice = 0;
        int found = type == 0 || type == 1 ? count : 0;
        if (type == 0) {
            countPrice = base * (count * quantity) * items.getJSONObject(0).getDouble("price");
        } else if (type == 1) {
            JSONObject tier = items.getJSONObject(items.length() - 1);
            for (int i = items.length() - 1; i >= 0; i--) {
                if (count <= items.getJSONObject(i).getInt("count")) {
                    tier = items.getJSONObject(i);
                }
            }
            countPrice = base * count * tier.getDouble("price") * quantity;
        } else if (type == 2) {
            JSONObject item = withId(items, count);
            if (item != null) {
                found = item.getInt("count");
                countPrice = base * found * item.getDouble("price") * quantity;
            }
        }
        int basic = type == 2 ? items.getJSONObject(0).getInt("count") : 1;
        double total = countPrice;
        JSONObject chosen = new JSONObject(request.field("options"));
        for (Iterator<String> keys = chosen.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject option = option(p, Integer.parseInt(key));
            if (option == null) {
                throw new StubServer.Failure("گزینه مورد نظر یافت نشد");
            }
            double optionPrice = option.optInt("price_type") == 1 ? countPrice * option.getDouble("price") / 100
                    : option.getDouble("price") * found / basic * quantity;
            Object value = chosen.get(key);
            total += optionPrice * (value instanceof Integer ? (Integer) value : 1);
        }
        double step = server.company(request).getJSONObject("settings").optDouble("step", 0);
        if (step != 0) {
            total = step * Math.round(total / step);
        }
        return Math.round(total);
    }

    /** gallery/categories (gallery_id): the gallery's categories as a tree of {id, name, children}. */
    private JSONObject galleryCategories(StubServer.Request request) throws Exception {
        int companyId = server.company(request).getInt("id");
        return StubServer.ok(children(request.intField("gallery_id"), companyId, 0));
    }

    private JSONArray children(int galleryId, int companyId, int parentId) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray all = server.table("gallery_categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getInt("gallery_id") == galleryId && c.getInt("company_id") == companyId && c.getInt("parent_id") == parentId) {
                result.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("children", children(galleryId, companyId, c.getInt("id"))));
            }
        }
        return result;
    }

    /** gallery/items (category_id): the designs of a gallery category. */
    private JSONObject galleryItems(StubServer.Request request) throws Exception {
        int companyId = server.company(request).getInt("id");
        JSONArray result = new JSONArray();
        JSONArray all = server.table("gallery_items");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            JSONObject category = server.find("gallery_categories", item.getInt("category_id"));
            if (item.getInt("category_id") == request.intField("category_id") && category.getInt("company_id") == companyId) {
                result.put(item);
            }
        }
        return StubServer.ok(result);
    }

    /** cart/add (the order form's fields): adds the order to the user's cart at the server's price. */
    private JSONObject addToCart(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        double price = price(request);
        double depositPercent = product(request).getDouble("deposit_percent");
        JSONArray cart = server.rows("cart_items");
        int id = server.nextId("cart_items");
        cart.put(new JSONObject().put("id", id).put("user_id", user.getInt("id"))
                .put("product_id", request.intField("product_id")).put("count", request.intField("count"))
                .put("quantity", request.intField("quantity")).put("price", price)
                .put("width", Double.parseDouble(request.field("width"))).put("height", Double.parseDouble(request.field("height")))
                .put("title", request.field("title")).put("description", request.field("description"))
                .put("options", new JSONObject(request.field("options"))).put("files", new JSONObject(request.field("files")))
                .put("galleries", new JSONObject(request.field("galleries")))
                .putOpt("deposit", depositPercent > 0 ? price * depositPercent / 100 : null));
        return StubServer.ok(id);
    }
}
