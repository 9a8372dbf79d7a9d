/*
 * Holds a print product's settings as read from server JSON. It checks the user's files, galleries
 * and option choices before an order is sent, and prices an order on the device. It also sends the
 * fetch, server-pricing and add-to-cart requests. Local pricing runs from calculateTotalPrice
 * through calculateCountPrice and calculateBasePrice, which uses countPrintSheets and, through
 * calculateMinWaste, calculateWaste. Selected option prices are then added and the sum is rounded
 * by roundToStep. The count mode comes only from the first entry of counts, and
 * calculateTotalPrice writes the priceMultiplier field before calculateBasePrice reads it.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import util.JsonUtils;
import util.UiUtils;
import network.ApiRequest;
import callback.ResponseCallback;
import api.ApiUrls;
import model.ApiResponse;
import model.PriceSummary;

public class Product extends BaseModel {
    /**
     * Product id
     */
    public int id;
    /**
     * Product company id
     */
    public int companyId;
    /**
     * Product user id
     */
    public int userId;
    /**
     * Product zink id
     */
    public int zinkId;
    /**
     * Product category id
     */
    public int categoryId;
    /**
     * Product name
     */
    public String name;
    /**
     * Product min length
     */
    public double minLength;
    /**
     * Product max length
     */
    public double maxLength;
    /**
     * Product min width
     */
    public double minWidth;
    /**
     * Product max width
     */
    public double maxWidth;
    /**
     * Product fixed length
     */
    public double fixedLength;
    /**
     * Product fixed width
     */
    public double fixedWidth;
    /**
     * Product count
     */
    public int count;
    /**
     * Product type
     */
    public int type = 0;
    /**
     * Product count type
     */
    public int countType = 0;
    /**
     * Product weight
     */
    public float weight = 0f;
    /**
     * Product price
     */
    public float price = 0f;
    /**
     * Product description
     */
    public String description;
    /**
     * Product app description
     */
    public String appDescription;
    /**
     * Product created date
     */
    public long createDate;
    /**
     * Product updated date
     */
    public long updateDate;
    /**
     * Product status
     */
    public int status = 0;
    /**
     * Product order
     */
    public int order;
    /**
     * Product side
     */
    public int side = 0;
    /**
     * Product edition
     */
    public boolean edition;
    /**
     * Product image path
     */
    public String imagePath;
    /**
     * Product template file path
     */
    public String templateFilePath;
    /**
     * Product dpi check
     */
    public boolean dpiCheck = false;
    /**
     * Product dpi tolerance
     */
    public int dpiTolerance = 0;
    /**
     * Product files
     */
    public List<ProductFile> files;
    /**
     * Product counts
     */
    public List<ProductCount> counts;
    /**
     * Product option groups
     */
    public List<OptionGroup> options;
    /**
     * Product show size
     */
    public boolean showSize = false;
    /**
     * Product sizes
     */
    public List<ProductSize> sizes;
    /**
     * Product re submit
     */
    public boolean reSubmit = false;
    /**
     * Product check order size
     */
    public boolean checkOrderSize = false;
    /**
     * Product size type
     */
    public int sizeType;
    /**
     * Product not show size
     */
    public boolean notShowSize = false;
    /**
     * Product dpi resolution
     */
    public int dpiResolution;
    /**
     * Product base width
     */
    public float baseWidth;
    /**
     * Product base height
     */
    public float baseHeight;
    /**
     * Product galleries
     */
    public List<ProductGallery> galleries;
    /**
     * Product set base dimension
     */
    public boolean setBaseDimension = false;
    /**
     * Product lp value
     */
    public int lpType = 0;
    /**
     * Product max count
     */
    public int maxCount;
    /**
     * Product deposit percent
     */
    public float depositPercent;

    /**
     * Product color mode validation
     */
    public boolean colorModeValidation = false;
    /**
     * Whether to use the minimum waste sheet layout
     */
    public boolean bestSheetLayout = false;
    /**
     * Product price multiplier
     */
    public double priceMultiplier = 1d;
    /**
     * Product title disable
     */
    public boolean titleDisable = false;
    /**
     * Product unit
     */
    public String unit;

    /**
     * Product private
     */
    public boolean isPrivate = false;

    /**
     * Whether sides below the minimum are priced as the minimum.
     */
    public boolean enforceMinimumSize = false;

    /**
     * Stores the file on the first ProductFile whose id matches, so validateFiles later counts
     * that file as supplied. It does nothing when files is null or empty, or when no id matches.
     */
    public void attachFile(int id, UploadedFile file) {
        if (files == null || files.size() == 0) {
            return;
        }
        int size = files.size();
        for (int i = 0; i < size; i++) {
            // The break means that with duplicate ids only the first matching entry gets the file.
            if (files.get(i).id == id) {
                files.get(i).uploadedFile = file;
                break;
            }
        }
    }

    /**
     * Unlike attachFile, this scans every group to the end and updates each option with a matching
     * id, not just the first.
     */
    public void updateOptionValue(int id, int value) {
        if (options == null || options.size() == 0) {
            return;
        }

        for (OptionGroup group : options) {
            for (int i = 0; i < group.options.size(); i++) {
                if (group.options.get(i).id == id) {
                    group.options.get(i).updateValue(value);
                }
            }
        }
    }

    /**
     * Marks the first option found with optionId as selected or not. It keeps value only when
     * selecting and clears it to null when deselecting. The stop flag ends the outer group loop as
     * soon as that option has been handled.
     */
    public void selectOptionItem(int optionId, boolean val, Object value) {
        if (options == null || options.size() == 0) {
            return;
        }
        boolean stop = false;
        int size = options.size();
        for (int g = 0; g < size; g++) {
            if (options.get(g).options == null || options.get(g).options.size() == 0) {
                continue;
            }

            int optionSize = options.get(g).options.size();
            for (int i = 0; i < optionSize; i++) {
                if (options.get(g).options.get(i).id == optionId) {
                    options.get(g).options.get(i).selected = val;
                    final Option option = options.get(g).options.get(i);
                    if (val) {
                        option.value = value;
                    } else {
                        option.value = null;
                    }
                    // Groups of type 2 or 3 hold one choice at a time. In a group with options 5,
                    // 6 and 7, selecting 6 clears the flag and value of 5 and 7. Deselecting 6
                    // also clears them, so the whole group ends up unselected.
                    if (options.get(g).type == 2 || options.get(g).type == 3) {
                        for (int j = 0; j < optionSize; j++) {
                            if (options.get(g).options.get(j).id != optionId) {
                                options.get(g).options.get(j).value = null;
                                options.get(g).options.get(j).selected = false;
                            }
                        }
                    }
                    stop = true;
                    break;
                }
            }
            if (stop) {
                break;
            }
        }
    }

    /**
     * Turns a requested count into the effective count, using the type of the first ProductCount.
     * Type 0 returns the request unchanged. Type 1 returns the first item, in list order, whose
     * count is at least the request: with items 100, 500 and 1000, a request of 300 gives 500 and
     * 2000 gives 2000. Type 2 treats the argument as an item id and returns that item's count, or
     * 0 if no id matches. Any other type, or empty counts, gives 0.
     */
    public int findCountFor(int count) {
        if (counts == null || counts.size() == 0) {
            return 0;
        }

        int result = 0;
        switch (counts.get(0).type) {
            case 0:
                result = count;
                break;
            case 1:
                boolean found = false;
                for (CountItem item : counts.get(0).items) {
                    if (item.count >= count) {
                        result = item.count;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result = count;
                }
                break;
            case 2:
                for (CountItem item : counts.get(0).items) {
                    if (item.id == count) {
                        result = item.count;
                        break;
                    }
                }
                break;
        }

        return result;
    }

    /**
     * Shows an error naming the first required file that has no uploadedFile, and returns false.
     * Otherwise it returns true, including when there are no files.
     */
    public boolean validateFiles(Context context) {
        if (files == null || files.size() == 0) {
            return true;
        }

        for (ProductFile file : files) {
            if (file.required && file.uploadedFile == null) {
                UiUtils.showError(context, String.format(context.getString(R.string.error_submit_order_validation), file.name));
                return false;
            }
        }

        return true;
    }

    /**
     * Checks galleries in list order and stops at the first failure. A required gallery needs at
     * least one image, and a gallery that is not multiple may hold at most one. Each failure shows
     * its own message.
     */
    public boolean validateGalleries(Context context) {
        if (galleries == null || galleries.size() == 0) {
            return true;
        }

        for (ProductGallery gallery : galleries) {
            if (gallery.required && (gallery.images == null || gallery.images.size() == 0)) {
                UiUtils.showError(context, String.format(context.getString(R.string.error_submit_order_validation), gallery.name));
                return false;
            }
            if (!gallery.multiple && gallery.images != null && gallery.images.size() > 1) {
                UiUtils.showError(context, String.format(context.getString(R.string.error_submit_order_validation_galley_multi), gallery.name));
                return false;
            }
        }

        return true;
    }

    /**
     * Each required group needs at least one selected option; groups that are not required are
     * skipped.
     */
    public boolean validateOptions(Context context) {
        if (options == null || options.size() == 0) {
            return true;
        }

        boolean isSelected;
        for (OptionGroup group : options) {
            if (!group.required) {
                continue;
            }
            // A required group with no options fails here without showing any message, unlike the
            // case of no option being selected.
            if (group.options == null || group.options.size() == 0) {
                return false;
            }
            isSelected = false;
            for (Option option : group.options) {
                if (option.selected) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                UiUtils.showError(context, String.format(context.getString(R.string.error_submit_order_validation), group.name));
                return false;
            }
        }

        return true;
    }

    /**
     * sizeType 2 gives the flat price and sizeType 1 prices by size; any other sizeType gives 0.
     * With setBaseDimension the price is charged per sheet: 8 sheets at price 2 gives 16.
     * Otherwise the price is charged per area: price 2, width 3, height 4 and multiplier 1 give
     * 24. priceMultiplier applies only on the area path.
     */
    public double calculateBasePrice(double width, double height) {
        double price = 0.0;
        if (sizeType == 2) {
            price = this.price;
        } else if (sizeType == 1) {
            if (setBaseDimension) {
                price = countPrintSheets(width, height) * this.price;
            } else {
                price = this.price * width * height * priceMultiplier;
            }
        }

        return price;
    }

    /**
     * Multiplies the base price by count, by quantity and by a per-count price factor taken from
     * the first ProductCount; empty counts give 0. Type 1 with items (100, 1.0) and (500, 0.8),
     * count 300, base 10 and quantity 2 gives 10 × 300 × 0.8 × 2 = 4800. A count above every tier
     * uses the last item's factor.
     */
    public double calculateCountPrice(int count, double width, double height, int quantity) {
        if (counts == null || counts.size() == 0) {
            return 0.0;
        }

        double result = 0.0;
        double basePrice = calculateBasePrice(width, height);
        switch (counts.get(0).type) {
            case 0:
                // Type 0 always takes the factor from the first item, so items must hold at least
                // one entry.
                result = basePrice * (count * quantity) * counts.get(0).items.get(0).price;
                break;
            case 1:
                boolean found = false;
                for (CountItem item : counts.get(0).items) {
                    if (count <= item.count) {
                        result = basePrice * count * item.price * quantity;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result = basePrice * count * counts.get(0).items.get(counts.get(0).items.size() - 1).price * quantity;
                }
                break;
            // Type 2 reads count as an item id, and that item's own count replaces it in the
            // product. An unknown id leaves the result at 0. found is declared in case 1 but
            // shares the switch block's scope, which is why it can be assigned here without a
            // declaration.
            case 2:
                found = false;
                for (CountItem item : counts.get(0).items) {
                    if (item.id == count) {
                        result = basePrice * item.count * item.price * quantity;
                        found = true;
                        break;
                    }
                }
        }

        return result;
    }

    /**
     * Returns 1 when setBaseDimension is off. Otherwise it returns the minimum-waste count when
     * bestSheetLayout is set, or else the smaller tile count of the two orientations. With base
     * 100 × 70 and a 250 × 150 piece, sheets1 = 3 × 3 = 9 and sheets2 = ceil(1.5) × ceil(3.57) = 2
     * × 4 = 8, so 8 is returned.
     */
    public double countPrintSheets(double width, double height) {
        double sheets = 1.0;

        if (setBaseDimension) {
            // With bestSheetLayout the layout count comes from the waste calculation instead.
            if (bestSheetLayout) {
                sheets = calculateMinWaste(width, height);
                return sheets;
            }
            // width and height are cast to float before dividing here, while sheets2 divides the
            // doubles directly.
            double sheets1 = Math.ceil((float) width / baseWidth) * Math.ceil((float) height / baseHeight);
            double sheets2 = Math.ceil(height / baseWidth) * Math.ceil(width / baseHeight);
            sheets = Math.min(sheets1, sheets2);
        }

        return sheets;
    }

    /**
     * Covers the piece with n1 × n2 base sheets, then subtracts whole sheets that fit into the
     * overshoot strips. With width 250, height 140 and base 100 × 40, n1 = 3 and n2 = 4, so there
     * are 12 sheets. firstWaste1 = 300 % 250 = 50 and firstWaste2 = 160 % 140 = 20. wasteSheets1 =
     * floor(50/40) × floor(160/100) = 1 and wasteSheets2 = 0, so the result is 11.
     */
    public double calculateWaste(double width, double height) {
        // Determining the number of sheets for width and height
        double n1 = Math.ceil(width / baseWidth);
        double n2 = Math.ceil(height / baseHeight);
        // Sheets count
        double sheetCount = n1 * n2;

        double firstWaste1 = 0.0;
        double neededSpace;
        // The overshoot is measured only when the sheets run past the piece; an exact fit leaves
        // the waste at 0.
        if (baseWidth * n1 > width) {
            neededSpace = baseWidth * n1;
            double shouldBeSpace = width;
            firstWaste1 = neededSpace % shouldBeSpace;
        }

        double firstWaste2 = 0.0;
        if (baseHeight * n2 > height) {
            neededSpace = baseHeight * n2;
            double shouldBeSpace = height;
            firstWaste2 = neededSpace % shouldBeSpace;
        }

        // Determining the wasted space
        double wasteSheets1 = Math.floor(firstWaste1 / baseHeight) * Math.floor(n2 * baseHeight / baseWidth);
        double wasteSheets2 = Math.floor(firstWaste2 / baseWidth) * Math.floor(n1 * baseWidth / baseHeight);

        double p1 = sheetCount - wasteSheets1;
        double p2 = p1 - wasteSheets2;

        return p2;
    }

    /**
     * Tries the piece as given and rotated by swapping width and height, and keeps the lower sheet
     * count.
     */
    public double calculateMinWaste(double width, double height) {
        return Math.min(calculateWaste(width, height), calculateWaste(height, width));
    }

    /**
     * Stores priceMultiplier on the instance first, because calculateBasePrice, reached through
     * calculateCountPrice, reads the field rather than the argument. The code reads counts.get(0)
     * directly, so counts must hold at least one entry.
     */
    public double calculateTotalPrice(double width, double height, int count, int quantity, double priceMultiplier, Context context) {
        this.priceMultiplier = priceMultiplier;
        double finalPrice = 0.0;
        int basicCount = 1;

        double orderCountPrice = calculateCountPrice(count, width, height, quantity);

        // basicCount is the first item's count for type 2 and 1 otherwise. It is passed on to
        // Option.calculatePrice.
        if (counts.get(0).type == 2) {
            basicCount = counts.get(0).items.get(0).count;
        } else {
            basicCount = 1;
        }

        // Find count
        int foundCount = 0;
        // Type 1 passes the raw count to the options, not the tier found by findCountFor. Types 0
        // and 2 go through findCountFor, which for type 2 turns the item id into its count.
        if (counts.get(0).type == 1) {
            foundCount = count;
        } else {
            foundCount = findCountFor(count);
        }

        if (options != null && options.size() > 0) {
            double optionsPrice = 0.0;
            for (OptionGroup group : options) {
                if (group.options == null || group.options.size() <= 0) {
                    continue;
                }
                for (Option o : group.options) {
                    if (o.selected) {
                        double optionPrice = o.calculatePrice(orderCountPrice, basicCount, foundCount, quantity);
                        // Each selected option's price is scaled by its factor and summed, then
                        // added to the count price. Unselected options and empty groups add
                        // nothing.
                        optionsPrice += optionPrice * o.getFactor();
                    }
                }
            }

            finalPrice = optionsPrice + orderCountPrice;
        } else {
            finalPrice = orderCountPrice;
        }

        // Rounding happens once, on the final total, not on each part.
        finalPrice = Product.roundToStep(context, finalPrice);

        return finalPrice;
    }

    /**
     * Rounds to the nearest multiple of the configured step, then to a whole number. With step
     * 500, 12340 / 500 = 24.68, which rounds to 25, giving 12500. With no config or a step of 0,
     * only whole rounding is done, so 12.6 becomes 13.
     */
    public static double roundToStep(Context context, double price) {
        AppConfig config = AppConfig.load(context);
        if (config != null && config.step != 0) {
            price = (config.step * (Math.round(price / config.step)));
        }

        return Math.round(price);
    }

    /**
     * Sends the company id, the product id and, when an address repository loads, its token. The
     * wrapper callback turns the raw body into an ApiResponse for callback.onResult and forwards
     * transport errors to callback.onError. Its own onResult does nothing.
     */
    public static void fetchProduct(final int productId, Context context, final ResponseCallback callback) {
        ApiRequest req = new ApiRequest(context);
        String url = ApiUrls.url;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ApiResponse response = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    response.success = jsonObject.getBoolean("success");
                    // On success, data is the parsed Product, which is null if parseProduct
                    // failed. On failure, each entry of the message array becomes an error.
                    if (response.success) {
                        response.data = parseProduct(jsonObject.getJSONObject("result"));
                    } else {
                        JSONArray errors = jsonObject.getJSONArray("message");
                        int size = errors.length();
                        for (int i = 0; i < size; i++) {
                            String error = errors.getString(i);
                            response.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    response.success = false;
                    response.errors.add(e.getMessage());
                }
                // Reached after every parse outcome, so the caller always gets exactly one
                // onResult per response.
                callback.onResult(response);
            }

            @Override
            public void onResult(ApiResponse response) {
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        };

        ContentValues requestData = new ContentValues();
        requestData.put("company_id", AppConfig.getCompanyId(context));
        requestData.put("product_id", String.valueOf(productId));

        AddressRepository userAddress = AddressRepository.load(context);
        if (userAddress != null) {
            requestData.put("token", userAddress.token);
        }

        req.send(responseCallback, url, requestData, false);
    }

    /**
     * Reads scalar fields through JsonUtils; note that best_lat fills bestSheetLayout, lp fills
     * lpType and private fills isPrivate. Each nested list has its own try, so a malformed list
     * leaves only that field null. An exception outside those blocks makes the whole result null.
     */
    public static Product parseProduct(JSONObject jsonObject) {
        Product product = null;

        try {
            product = new Product();
            product.id = JsonUtils.getInt(jsonObject, "id");
            product.companyId = JsonUtils.getInt(jsonObject, "company_id");
            product.userId = JsonUtils.getInt(jsonObject, "user_id");
            product.zinkId = JsonUtils.getInt(jsonObject, "zink_id");
            product.categoryId = JsonUtils.getInt(jsonObject, "category_id");
            product.name = JsonUtils.getString(jsonObject, "name");
            product.minLength = JsonUtils.getDouble(jsonObject, "min_length");
            product.maxLength = JsonUtils.getDouble(jsonObject, "max_length");
            product.minWidth = JsonUtils.getDouble(jsonObject, "min_width");
            product.maxWidth = JsonUtils.getDouble(jsonObject, "max_width");
            product.fixedLength = JsonUtils.getDouble(jsonObject, "fixed_length");
            product.fixedWidth = JsonUtils.getDouble(jsonObject, "fixed_width");
            product.count = JsonUtils.getInt(jsonObject, "count");
            product.type = JsonUtils.getInt(jsonObject, "type");
            product.countType = JsonUtils.getInt(jsonObject, "count_type");
            product.weight = JsonUtils.getFloat(jsonObject, "weight");
            product.price = JsonUtils.getFloat(jsonObject, "price");
            product.description = JsonUtils.getString(jsonObject, "description");
            product.appDescription = JsonUtils.getString(jsonObject, "app_description");
            product.createDate = JsonUtils.getLong(jsonObject, "create_date");
            product.updateDate = JsonUtils.getLong(jsonObject, "update_date");
            product.status = JsonUtils.getInt(jsonObject, "status");
            product.order = JsonUtils.getInt(jsonObject, "order");
            product.side = JsonUtils.getInt(jsonObject, "side");
            product.edition = JsonUtils.getBoolean(jsonObject, "edition");
            product.imagePath = JsonUtils.getString(jsonObject, "image_path");
            product.templateFilePath = JsonUtils.getString(jsonObject, "template_file_path");
            product.dpiCheck = JsonUtils.getBoolean(jsonObject, "dpi_check");
            product.dpiTolerance = JsonUtils.getInt(jsonObject, "dpi_tolerance");
            product.showSize = JsonUtils.getBoolean(jsonObject, "show_size");
            product.reSubmit = JsonUtils.getBoolean(jsonObject, "re_submit");
            product.checkOrderSize = JsonUtils.getBoolean(jsonObject, "check_order_size");
            product.sizeType = JsonUtils.getInt(jsonObject, "size_type");
            product.notShowSize = JsonUtils.getBoolean(jsonObject, "not_show_size");
            product.dpiResolution = JsonUtils.getInt(jsonObject, "dpi_resolution");
            product.baseWidth = JsonUtils.getFloat(jsonObject, "base_width");
            product.baseHeight = JsonUtils.getFloat(jsonObject, "base_height");
            product.setBaseDimension = JsonUtils.getBoolean(jsonObject, "set_base_dimension");
            product.lpType = JsonUtils.getInt(jsonObject, "lp");
            product.depositPercent = JsonUtils.getFloat(jsonObject, "deposit_percent");
            product.colorModeValidation = JsonUtils.getBoolean(jsonObject, "color_mode_validation");
            product.bestSheetLayout = JsonUtils.getBoolean(jsonObject, "best_lat");
            product.titleDisable = JsonUtils.getBoolean(jsonObject, "title_disable");
            product.unit = JsonUtils.getString(jsonObject, "unit");
            product.isPrivate = JsonUtils.getBoolean(jsonObject, "private");
            product.enforceMinimumSize = JsonUtils.getBoolean(jsonObject, "enforce_minimum_size");

            if (jsonObject.has("files")) {
                try {
                    product.files = ProductFile.parseList(jsonObject.getJSONArray("files"));
                } catch (Exception e) {
                }
            }
            if (jsonObject.has("sizes")) {
                try {
                    product.sizes = ProductSize.parseList(jsonObject.getJSONArray("sizes"));
                } catch (Exception e) {
                }
            }
            if (jsonObject.has("galleries")) {
                try {
                    product.galleries = ProductGallery.parseList(jsonObject.getJSONArray("galleries"));
                } catch (Exception e) {
                }
            }
            if (jsonObject.has("counts")) {
                try {
                    product.counts = ProductCount.parseList(jsonObject.getJSONArray("counts"));
                } catch (Exception e) {
                }
            }
            // options is a JSON object with one array per key. The first element of each array
            // supplies the group's fields, and all elements are parsed as its options. Groups
            // follow the keys() iteration order.
            if (jsonObject.has("options")) {
                try {
                    JSONObject optionJson = jsonObject.getJSONObject("options");
                    // The list is assigned before the loop, so a failure part-way keeps the groups
                    // already added.
                    product.options = new ArrayList<>();

                    Iterator<String> keys = optionJson.keys();
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        JSONArray jsonArr = optionJson.getJSONArray(key);
                        // An empty array throws here and ends the loop for any remaining groups.
                        OptionGroup group = OptionGroup.parse(jsonArr.getJSONObject(0));
                        group.options = Option.parseList(jsonArr);
                        product.options.add(group);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            product = null;
        }

        return product;
    }

    /**
     * Skips entries that parse to null or are private. A JSON error, such as an entry that is not
     * an object, makes the whole result null rather than a partial list.
     */
    public static List<Product> parseProducts(JSONArray jsonArray) {
        List<Product> products;

        try {
            products = new ArrayList<>();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                Product product = parseProduct(jsonArray.getJSONObject(i));
                if (product != null && !product.isPrivate) {
                    products.add(product);
                }
            }
        } catch (Exception e) {
            products = null;
        }

        return products;
    }

    /**
     * The product wizard's order priced by the server; data is a model.PriceSummary. The side maps
     * hold white sides (id -> true), punches and lifa sides (id -> count) by the option item id.
     */
    public static void calculateOrder(int productId, String title, int quantity, String description, SizeOption size,
                                      SparseIntArray punches, SparseBooleanArray whites,
                                      SparseIntArray lifas, int columns,
                                      List<OptionItem> options,
                                      Context context, ResponseCallback callback) {
        // PriceSummary::parse is handed to post for this call, while addToCart passes null in the
        // same position.
        post(context, ApiUrls.bannerPrice, bannerValues(productId, title, quantity, description, size, punches, whites,
                lifas, columns, options), PriceSummary::parse, callback);
    }

    /** Adds the product wizard's order, with the uploaded file's tracking code, to the cart. */
    public static void addToCart(int productId, Product product, String trackingCode, String title, int quantity,
                                 String description, SizeOption size, SparseIntArray punches,
                                 SparseBooleanArray whites, SparseIntArray lifas, int columns,
                                 List<OptionItem> options,
                                 Context context, ResponseCallback callback) {
        // Uses the same form fields as calculateOrder, plus tracking_code. The product argument is
        // not read here.
        ContentValues values = bannerValues(productId, title, quantity, description, size, punches, whites, lifas,
                columns, options);
        values.put("tracking_code", trackingCode);
        post(context, ApiUrls.bannerAddToCart, values, null, callback);
    }

    /**
     * size must not be null, since its width and height are read directly. Lists and maps are sent
     * as JSON strings inside the form values.
     */
    private static ContentValues bannerValues(int productId, String title, int quantity, String description,
                                              SizeOption size, SparseIntArray punches,
                                              SparseBooleanArray whites, SparseIntArray lifas,
                                              int columns,
                                              List<OptionItem> options) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("title", title);
        values.put("count", quantity);
        values.put("description", description);
        values.put("width", size.width);
        values.put("height", size.height);
        values.put("columns", columns);
        JSONArray white = new JSONArray();
        // Only keys are collected, whatever their boolean value: whites {3: true, 7: false} gives
        // "[3,7]".
        for (int i = 0; i < whites.size(); i++) {
            white.put(whites.keyAt(i));
        }
        values.put("white", white.toString());
        values.put("punch", sideCounts(punches).toString());
        values.put("lifa", sideCounts(lifas).toString());
        JSONArray chosen = new JSONArray();
        for (OptionItem option : options) {
            try {
                // JSONObject.wrap converts the value to a JSON form, and a null value becomes JSON
                // null, so "value" is still written.
                chosen.put(new JSONObject().put("id", option.getId()).put("value", JSONObject.wrap(option.getValue())));
            } catch (JSONException e) {
                // The checked JSONException is rethrown unchecked so that the method needs no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
        values.put("options", chosen.toString());
        return values;
    }

    /**
     * Turns an id-to-count map into a JSON object with string keys, since JSON keys are strings:
     * {4→2, 9→1} gives {"4":2,"9":1}. Entries follow SparseIntArray index order, which is
     * ascending key order.
     */
    private static JSONObject sideCounts(SparseIntArray counts) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < counts.size(); i++) {
            try {
                json.put(String.valueOf(counts.keyAt(i)), counts.valueAt(i));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }
}
