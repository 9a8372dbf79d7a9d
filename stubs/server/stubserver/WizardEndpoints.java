/*
 * The constructor puts six banner paths into the server's endpoint map, and every handler first
 * resolves the product through product(), which also checks that it belongs to the request's shop.
 * upload stores only the design's name, size and owner in banner_uploads, not its bytes, and names
 * it by the tracking code "BN" plus (1000 + id); its reported size is pixels × 0.0254 / dpi,
 * rounded to centimetres, so 1000 px at 100 dpi gives 0.25 m. Option files, in contrast, are kept
 * through server.keep, so a GET of the returned path serves them. price and add-to-cart both
 * compute the order through summary. add-to-cart also requires a logged-in user and a tracking
 * code that matches an upload, then stores the raw white, punch, lifa and options fields beside
 * the computed price. In summary, with width 2, height 1, count 1, price 100, one column and a 3 m
 * roll, print is 200 and useless is 100 × (3 − 2) × 1 = 100. Chosen sides add their rate × length
 * × count, and with no step the total is rounded to 300.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * The stand-in back end's endpoints for the product wizard's steps, registered by StubServer's constructor.
 * A wizard product's rates are in "banner_settings" under its id: dpi of uploaded designs, the
 * white margin and lifa per metre of side, the punch per punch and the printer's roll width.
 * Its side groups are option groups of type 20 (white), 21 (punch) and 22 (lifa); each option
 * item names the side's length ("width" or "height").
 */
class WizardEndpoints {
    private final StubServer server;

    WizardEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("banner/galleries", this::galleries);
        server.endpoints.put("banner/upload", this::upload);
        server.endpoints.put("banner/option-file/upload", this::uploadOptionFile);
        server.endpoints.put("banner/option-file/remove", this::removeOptionFile);
        server.endpoints.put("banner/price", this::price);
        server.endpoints.put("banner/add-to-cart", this::addToCart);
    }

    /** The product of the request's shop named by product_id. */
    private JSONObject product(StubServer.Request request) throws Exception {
        JSONObject product = server.find("products", request.intField("product_id"));
        if (product == null || product.getInt("company_id") != server.company(request).getInt("id")) {
            throw new StubServer.Failure("محصول مورد نظر یافت نشد");
        }
        return product;
    }

    /** banner/galleries (product_id): the product's galleries with their images; null when it has none. */
    private JSONObject galleries(StubServer.Request request) throws Exception {
        int productId = product(request).getInt("id");
        JSONArray result = new JSONArray();
        JSONArray all = server.rows("banner_galleries");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("product_id") == productId) {
                result.put(all.getJSONObject(i));
            }
        }
        return StubServer.ok(result.length() == 0 ? null : result);
    }

    /**
     * banner/upload (product_id, file): keeps the design and answers its size in metres, read from
     * the image at the product's dpi (selected false when the file is not an image), and the
     * tracking code the order names it by.
     */
    private JSONObject upload(StubServer.Request request) throws Exception {
        JSONObject product = product(request);
        StubServer.Upload file = request.files.get("file");
        if (file == null) {
            throw new StubServer.Failure("فایلی ارسال نشده است");
        }
        JSONArray uploads = server.rows("banner_uploads");
        int id = server.nextId("banner_uploads");
        JSONObject stored = new JSONObject().put("id", id).put("product_id", product.getInt("id"))
                .put("user_id", server.userId(request)).put("file_name", file.fileName)
                .put("size", file.bytes.length).put("tracking_code", "BN" + (1000 + id));
        uploads.put(stored);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
        double metresPerPixel = 0.0254 / settings(product).getDouble("dpi");
        return StubServer.ok(new JSONObject().put("tracking_code", stored.getString("tracking_code"))
                .put("selected", image != null)
                .put("width", image == null ? 0 : Math.round(image.getWidth() * metresPerPixel * 100) / 100.0)
                .put("height", image == null ? 0 : Math.round(image.getHeight() * metresPerPixel * 100) / 100.0));
    }

    /** banner/option-file/upload (product_id, option_id, file): keeps a file option's file. */
    private JSONObject uploadOptionFile(StubServer.Request request) throws Exception {
        JSONObject product = product(request);
        StubServer.Upload file = request.files.get("file");
        if (file == null || option(product, request.intField("option_id")) == null) {
            throw new StubServer.Failure("فایل یا گزینه نامعتبر است");
        }
        JSONArray files = server.rows("banner_option_files");
        int id = server.nextId("banner_option_files");
        String path = server.keep("uploads/options/" + id + "-" + file.fileName, file);
        files.put(new JSONObject().put("id", id).put("product_id", product.getInt("id"))
                .put("option_id", request.intField("option_id")).put("name", file.fileName).put("path", path));
        return StubServer.ok(new JSONObject().put("file_id", id).put("option_id", request.intField("option_id"))
                .put("fileName", file.fileName).put("realFileName", file.fileName).put("path", path)
                .put("size", file.bytes.length));
    }

    /**
     * banner/option-file/remove (product_id, group_id, code, file_type): removes the file named code
     * of the file option whose id the app sends as group_id (FileOptionGroup's remove button).
     */
    private JSONObject removeOptionFile(StubServer.Request request) throws Exception {
        JSONObject product = product(request);
        JSONArray files = server.rows("banner_option_files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (file.getInt("product_id") == product.getInt("id") && file.getString("name").equals(request.field("code"))
                    && file.getInt("option_id") == request.intField("group_id")) {
                files.remove(i);
                return StubServer.ok(new JSONObject().put("removed", true).put("option_id", file.getInt("option_id"))
                        .put("name", file.getString("name")));
            }
        }
        throw new StubServer.Failure("فایل مورد نظر یافت نشد");
    }

    /** banner/price (the order's fields): the price summary. */
    private JSONObject price(StubServer.Request request) throws Exception {
        return StubServer.ok(summary(request, product(request)));
    }

    /**
     * banner/add-to-cart (the order's fields, tracking_code, token): prices the order and stores it
     * in the user's cart, with the uploaded design named by tracking_code as its file.
     */
    private JSONObject addToCart(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONObject product = product(request);
        JSONObject summary = summary(request, product);
        JSONArray files = new JSONArray();
        String code = request.field("tracking_code");
        if (code != null && !code.isEmpty()) {
            JSONArray uploads = server.rows("banner_uploads");
            for (int i = 0; i < uploads.length(); i++) {
                if (uploads.getJSONObject(i).getString("tracking_code").equals(code)) {
                    files.put(uploads.getJSONObject(i).getString("file_name"));
                }
            }
            if (files.length() == 0) {
                throw new StubServer.Failure("فایل طرح یافت نشد");
            }
        }
        // The row has the order form's shape (cart/add): chosen options by id, files by key; the
        // banner's own settings beside them.
        JSONObject options = new JSONObject(), filesByKey = new JSONObject();
        JSONArray chosen = new JSONArray(request.field("options"));
        for (int i = 0; i < chosen.length(); i++) {
            options.put(String.valueOf(chosen.getJSONObject(i).getInt("id")), chosen.getJSONObject(i).get("value"));
        }
        for (int i = 0; i < files.length(); i++) {
            filesByKey.put(String.valueOf(i + 1), files.get(i));
        }
        JSONArray cart = server.rows("cart_items");
        int id = server.nextId("cart_items");
        cart.put(new JSONObject().put("id", id).put("user_id", user.getInt("id")).put("product_id", product.getInt("id"))
                .put("count", request.intField("count")).put("quantity", 1).put("price", summary.getDouble("total_price"))
                .put("title", request.field("title")).put("description", request.field("description"))
                .put("width", number(request, "width")).put("height", number(request, "height"))
                .put("columns", request.intField("columns")).put("white", new JSONArray(request.field("white")))
                .put("punch", new JSONObject(request.field("punch"))).put("lifa", new JSONObject(request.field("lifa")))
                .put("options", options).put("files", filesByKey)
                .putOpt("deposit", summary.getBoolean("has_deposit") ? summary.getDouble("deposit_amount") : null));
        return StubServer.ok(new JSONObject().put("id", id));
    }

    private JSONObject settings(JSONObject product) throws Exception {
        JSONObject settings = server.data.getJSONObject("banner_settings").optJSONObject(String.valueOf(product.getInt("id")));
        if (settings == null) {
            throw new StubServer.Failure("این محصول به صورت مرحله‌ای سفارش داده نمی‌شود");
        }
        return settings;
    }

    private static double number(StubServer.Request request, String name) {
        try {
            return Double.parseDouble(request.field(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The option item with this id among the product's option groups, or null. */
    private static JSONObject option(JSONObject product, int id) throws Exception {
        JSONObject groups = product.optJSONObject("options");
        if (groups == null) return null;
        for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray items = groups.getJSONArray(key);
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The length in metres of the side an option item stands for. */
    private static double side(JSONObject product, int id, double width, double height) throws Exception {
        JSONObject option = option(product, id);
        if (option == null) {
            throw new StubServer.Failure("گزینه نامعتبر است");
        }
        return "width".equals(option.optString("side")) ? width : height;
    }

    /**
     * The price of the order: print = price x area x count; useless = the unprinted part of the
     * roll when the width is printed in columns strips; white and lifa by metre of the chosen
     * sides, punch by punch; other options by their price (price_type 1: percent of the print);
     * all per piece times count, the total rounded to the shop's step; the deposit is the product's
     * deposit percent of it.
     */
    private JSONObject summary(StubServer.Request request, JSONObject product) throws Exception {
        JSONObject settings = settings(product);
        JSONObject full = server.productJson(product);
        double width = number(request, "width");
        double height = number(request, "height");
        int count = request.intField("count");
        if (width <= 0 || height <= 0 || count < 1) {
            throw new StubServer.Failure("ابعاد و تعداد سفارش را وارد کنید");
        }
        double unit = full.getDouble("price");
        int columns = Math.max(1, request.intField("columns"));
        double strip = width / columns;
        double roll = settings.getDouble("roll_width");
        if (strip > roll) {
            throw new StubServer.Failure("عرض هر ستون از عرض رول بیشتر است");
        }
        double print = unit * width * height * count;
        double useless = unit * (roll - strip) * height * columns * count;
        double white = 0;
        JSONArray whites = new JSONArray(request.field("white"));
        for (int i = 0; i < whites.length(); i++) {
            white += settings.getDouble("white_price") * side(product, whites.getInt(i), width, height) * count;
        }
        double punch = 0;
        JSONObject punches = new JSONObject(request.field("punch"));
        for (Iterator<String> ids = punches.keys(); ids.hasNext(); ) {
            String id = ids.next();
            side(product, Integer.parseInt(id), width, height);
            punch += settings.getDouble("punch_price") * punches.getInt(id) * count;
        }
        double lifa = 0;
        JSONObject lifas = new JSONObject(request.field("lifa"));
        for (Iterator<String> ids = lifas.keys(); ids.hasNext(); ) {
            String id = ids.next();
            lifa += settings.getDouble("lifa_price") * side(product, Integer.parseInt(id), width, height) * count;
        }
        double other = 0;
        JSONArray options = new JSONArray(request.field("options"));
        for (int i = 0; i < options.length(); i++) {
            JSONObject chosen = options.getJSONObject(i);
            JSONObject option = option(product, chosen.getInt("id"));
            if (option == null) {
                throw new StubServer.Failure("گزینه نامعتبر است");
            }
            double times = option.getInt("type") == 5 ? Double.parseDouble(chosen.getString("value")) : 1;
            other += option.optInt("price_type") == 1 ? print * option.getDouble("price") / 100
                    : option.getDouble("price") * times * count;
        }
        double step = server.company(request).getJSONObject("settings").optDouble("step", 0);
        double total = print + useless + white + punch + lifa + other;
        total = step > 0 ? step * Math.round(total / step) : Math.round(total);
        double deposit = Math.round(total * full.getDouble("deposit_percent") / 100);
        return new JSONObject().put("print_price", Math.round(print)).put("useless_price", Math.round(useless))
                .put("white_price", Math.round(white)).put("punch_price", Math.round(punch))
                .put("lifa_price", Math.round(lifa)).put("other_price", Math.round(other)).put("total_price", total)
                .put("deposit_amount", deposit).put("has_deposit", deposit > 0);
    }
}
