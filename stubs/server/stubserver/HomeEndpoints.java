package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.ok;

/**
 * The stand-in back end's endpoints for the home page, categories, content pages, contact and notifications, registered by StubServer's constructor.
 */
class HomeEndpoints {
    private final StubServer server;

    HomeEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("home/sliders", this::sliders);
        server.endpoints.put("home/data", this::homeData);
        server.endpoints.put("page/list", this::pageList);
        server.endpoints.put("page/detail", this::pageDetail);
        server.endpoints.put("page/items", this::pageItems);
        server.endpoints.put("category/all", this::categoryAll);
        server.endpoints.put("category/children", this::categoryChildren);
        server.endpoints.put("category/path", this::categoryPath);
        server.endpoints.put("category/prices", this::categoryPrices);
        server.endpoints.put("notification/list", this::notificationList);
        server.endpoints.put("notification/delete-all", this::notificationDeleteAll);
        server.endpoints.put("notification/count", this::notificationCount);
    }

    /** The records of the table that belong to the request's shop, in their order. */
    private List<JSONObject> ofShop(String table, StubServer.Request request) throws Exception {
        int companyId = server.company(request).getInt("id");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("company_id") == companyId) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    /** home/sliders (company_id): the shop's slides. */
    private JSONObject sliders(StubServer.Request request) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject slide : ofShop("sliders", request)) {
            result.put(new JSONObject().put("image_url", slide.getString("image_path")).put("type", slide.getInt("type"))
                    .put("link", slide.getString("link")).put("value", slide.getInt("value")).put("name", slide.getString("title")));
        }
        return ok(result);
    }

    /** home/data (company_id): how many articles, news and templates the shop has; its other pages as tabs. */
    private JSONObject homeData(StubServer.Request request) throws Exception {
        int[] counts = new int[5];
        JSONArray pages = new JSONArray();
        for (JSONObject page : ofShop("pages", request)) {
            int type = page.getInt("type");
            if (type >= 2 && type <= 4) {
                counts[type]++;
            } else {
                pages.put(page);
            }
        }
        return ok(new JSONObject().put("article_count", counts[2]).put("news_count", counts[3])
                .put("template_count", counts[4]).put("pages", pages));
    }

    /** page/list (company_id, type): the shop's pages of that type (2 articles, 3 news, 4 templates). */
    private JSONObject pageList(StubServer.Request request) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject page : ofShop("pages", request)) {
            if (page.getInt("type") == request.intField("type")) {
                result.put(page);
            }
        }
        return ok(result);
    }

    private JSONObject page(StubServer.Request request) throws Exception {
        for (JSONObject page : ofShop("pages", request)) {
            if (page.getInt("id") == request.intField("page_id")) {
                return page;
            }
        }
        throw new StubServer.Failure("صفحه مورد نظر یافت نشد");
    }

    /** page/detail (company_id, page_id): one page of the shop. */
    private JSONObject pageDetail(StubServer.Request request) throws Exception {
        return ok(page(request));
    }

    /** page/items (company_id, page_id): the products a list page names. */
    private JSONObject pageItems(StubServer.Request request) throws Exception {
        JSONArray ids = page(request).optJSONArray("product_ids");
        JSONArray result = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            result.put(server.productJson(server.find("products", ids.getInt(i))));
        }
        return ok(result);
    }

    /** The shop's categories under parentId, in their order. */
    private List<JSONObject> children(int parentId, StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject category : ofShop("categories", request)) {
            if (category.getInt("parent_id") == parentId) {
                rows.add(category);
            }
        }
        rows.sort(Comparator.comparingInt(category -> category.optInt("order")));
        return rows;
    }

    /** The shop's products in the category, as product/detail sends them. */
    private JSONArray products(int categoryId, StubServer.Request request) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject product : ofShop("products", request)) {
            if (product.getInt("category_id") == categoryId) {
                result.put(server.productJson(product));
            }
        }
        return result;
    }

    /** category/all (company_id): the root categories, each with its sub_categories and products. */
    private JSONObject categoryAll(StubServer.Request request) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject category : children(0, request)) {
            result.put(new JSONObject(category.toString()).put("sub_categories", new JSONArray(children(category.getInt("id"), request)))
                    .put("products", products(category.getInt("id"), request)));
        }
        return ok(result);
    }

    /** category/children (company_id, category_id; 0 the root): its child categories and its products. */
    private JSONObject categoryChildren(StubServer.Request request) throws Exception {
        int id = request.intField("category_id");
        return ok(new JSONObject().put("categories", new JSONArray(children(id, request))).put("products", products(id, request)));
    }

    /** category/path (company_id, category_id): the categories from the root level down to this one. */
    private JSONObject categoryPath(StubServer.Request request) throws Exception {
        List<JSONObject> path = new ArrayList<>();
        int id = request.intField("category_id");
        while (id != 0) {
            JSONObject category = server.find("categories", id);
            if (category == null || category.getInt("company_id") != server.company(request).getInt("id")) {
                throw new StubServer.Failure("دسته‌بندی مورد نظر یافت نشد");
            }
            path.add(0, category);
            id = category.getInt("parent_id");
        }
        return ok(new JSONArray(path));
    }

    /** category/prices (company_id): every category of the shop that has products, with them. */
    private JSONObject categoryPrices(StubServer.Request request) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject category : ofShop("categories", request)) {
            JSONArray products = products(category.getInt("id"), request);
            if (products.length() > 0) {
                result.put(new JSONObject(category.toString()).put("products", products));
            }
        }
        return ok(result);
    }

    /** The logged-in user's notifications, newest first. */
    private List<JSONObject> notifications(StubServer.Request request) throws Exception {
        int userId = server.requireUser(request).getInt("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject notification : ofShop("notifications", request)) {
            if (notification.getInt("user_id") == userId) {
                rows.add(0, notification);
            }
        }
        return rows;
    }

    /** notification/list (company_id, token): the user's notifications. */
    private JSONObject notificationList(StubServer.Request request) throws Exception {
        return ok(new JSONArray(notifications(request)));
    }

    /** notification/delete-all (company_id, token): removes the user's notifications. */
    private JSONObject notificationDeleteAll(StubServer.Request request) throws Exception {
        List<JSONObject> mine = notifications(request);
        JSONArray all = server.table("notifications");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (mine.contains(all.getJSONObject(i))) {
                all.remove(i);
            }
        }
        return ok(null);
    }

    /** notification/count (company_id, token): how many notifications the user has. */
    private JSONObject notificationCount(StubServer.Request request) throws Exception {
        return ok(notifications(request).size());
    }
}
