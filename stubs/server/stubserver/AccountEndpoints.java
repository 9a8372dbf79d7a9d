package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

/**
 * The stand-in back end's endpoints for the shop search and selection, login, registration and the account, registered by StubServer's constructor.
 */
class AccountEndpoints {
    private static final String[] USER_FIELDS = {"id", "name", "username", "mobile", "email", "credit", "token"};
    private final StubServer server;
    private final Random random = new Random();

    AccountEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("location/provinces", this::provinces);
        server.endpoints.put("location/cities", this::cities);
        server.endpoints.put("company/search", this::searchCompany);
        server.endpoints.put("company/select", this::selectCompany);
        server.endpoints.put("user/login", this::login);
        server.endpoints.put("user/logout", this::logout);
        server.endpoints.put("user/refresh", this::refresh);
        server.endpoints.put("user/check", this::check);
        server.endpoints.put("user/register", this::register);
        server.endpoints.put("user/activate", this::activate);
        server.endpoints.put("user/recovery", this::recovery);
        server.endpoints.put("user/reset-password", this::resetPassword);
        server.endpoints.put("user/change-password", this::changePassword);
        server.endpoints.put("register/fields", this::registerFields);
        server.endpoints.put("register/occupations", request -> StubServer.ok(server.table("occupations")));
    }

    /** location/provinces: every province. */
    private JSONObject provinces(StubServer.Request request) throws Exception {
        return StubServer.ok(server.table("provinces"));
    }

    /** location/cities (province_id): the province's cities. */
    private JSONObject cities(StubServer.Request request) throws Exception {
        return StubServer.ok(server.rowsWhere("cities", "province_id", request.intField("province_id")));
    }

    /** company/search (name, city_id, province_id; empty or 0 matches any): the matching shops' settings. */
    private JSONObject searchCompany(StubServer.Request request) throws Exception {
        String name = request.field("name") == null ? "" : request.field("name");
        int cityId = request.intField("city_id");
        int provinceId = request.intField("province_id");
        JSONArray found = new JSONArray();
        JSONArray companies = server.table("companies");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject company = companies.getJSONObject(i);
            if (company.getString("name").contains(name)
                    && (cityId == 0 || company.getInt("city_id") == cityId)
                    && (provinceId == 0 || company.getInt("province_id") == provinceId)) {
                found.put(settings(company));
            }
        }
        return StubServer.ok(found);
    }

    /** company/select (id): the shop's settings, as AppConfig keeps them. */
    private JSONObject selectCompany(StubServer.Request request) throws Exception {
        JSONObject company = server.find("companies", request.intField("id"));
        if (company == null) {
            throw new StubServer.Failure("فروشگاه مورد نظر یافت نشد");
        }
        return StubServer.ok(settings(company));
    }

    /** A shop in the shape AppConfig.parse reads: its record, settings and registration settings. */
    private JSONObject settings(JSONObject company) throws Exception {
        JSONObject settings = company.getJSONObject("settings");
        JSONObject account = server.rowsWhere("account_settings", "company_id", company.getInt("id")).getJSONObject(0);
        // Every setting the shop has (step, rules, ...) as AppConfig.parse reads them, and its contact.
        return new JSONObject(settings.toString()).put("id", company.getInt("id")).put("name", company.getString("name"))
                .put("logo", company.getString("logo")).put("contact", company.getJSONObject("contact"))
                .put("host", company.getJSONObject("contact").getString("website"))
                .put("step", settings.getDouble("step"))
                .put("law_url", settings.getString("rules_text"))
                .put("law_hidden", !settings.getBoolean("rules_enabled"))
                .put("username_is_mobile", account.getBoolean("username_is_mobile"))
                .put("partner_hidden", account.getBoolean("partner_hidden"));
    }

    /** user/login (username, password): the user with a new session token. */
    private JSONObject login(StubServer.Request request) throws Exception {
        JSONObject user = user("username", request.field("username"), request);
        if (user == null || !user.getString("password").equals(request.field("password"))) {
            throw new StubServer.Failure("نام کاربری یا رمز عبور اشتباه است");
        }
        user.put("token", UUID.randomUUID().toString());
        return StubServer.ok(userJson(user));
    }

    /** user/logout (token): ends the session. */
    private JSONObject logout(StubServer.Request request) throws Exception {
        server.requireUser(request).remove("token");
        return StubServer.ok(true);
    }

    /** user/refresh (token): the logged-in user's record. */
    private JSONObject refresh(StubServer.Request request) throws Exception {
        return StubServer.ok(userJson(server.requireUser(request)));
    }

    /** user/check (one of email, mobile, username): succeeds when no user of the shop has it. */
    private JSONObject check(StubServer.Request request) throws Exception {
        for (String field : new String[]{"email", "mobile", "username"}) {
            if (request.field(field) != null && user(field, request.field(field), request) != null) {
                throw new StubServer.Failure("این مقدار قبلا ثبت شده است");
            }
        }
        return StubServer.ok(true);
    }

    /**
     * user/register (name, username, password, email, mobile, is_partner, the form fields by id):
     * a new, not yet activated user; the activation code goes to the mobile (printed here).
     */
    private JSONObject register(StubServer.Request request) throws Exception {
        for (String field : new String[]{"username", "mobile", "email"}) {
            String value = request.field(field);
            if (value != null && !value.isEmpty() && user(field, value, request) != null) {
                throw new StubServer.Failure("کاربری با این مشخصات قبلا ثبت شده است");
            }
        }
        JSONArray users = server.table("users");
        JSONObject user = new JSONObject(request.fields).put("id", server.nextId("users"))
                .put("company_id", server.company(request).getInt("id")).put("credit", 0)
                .put("active", false).put("activation_code", sms(request.field("mobile")));
        users.put(user);
        return StubServer.ok(true);
    }

    /** user/activate (mobile, code): activates the account the code was sent for. */
    private JSONObject activate(StubServer.Request request) throws Exception {
        JSONObject user = user("mobile", request.field("mobile"), request);
        if (user == null || !request.field("code").equals(user.optString("activation_code", null))) {
            throw new StubServer.Failure("کد فعال سازی اشتباه است");
        }
        user.put("active", true).remove("activation_code");
        return StubServer.ok(true);
    }

    /** user/recovery (username: the username or mobile): sends a recovery code; the user's id and mobile. */
    private JSONObject recovery(StubServer.Request request) throws Exception {
        JSONObject user = user("username", request.field("username"), request);
        if (user == null) {
            user = user("mobile", request.field("username"), request);
        }
        if (user == null) {
            throw new StubServer.Failure("کاربری با این مشخصات یافت نشد");
        }
        user.put("recovery_code", sms(user.getString("mobile")));
        return StubServer.ok(new JSONObject().put("id", user.getInt("id")).put("mobile", user.getString("mobile")));
    }

    /** user/reset-password (user_id, code, password): the new password, given the recovery code. */
    private JSONObject resetPassword(StubServer.Request request) throws Exception {
        JSONObject user = server.find("users", request.intField("user_id"));
        if (user == null || !request.field("code").equals(user.optString("recovery_code", null))) {
            throw new StubServer.Failure("کد بازیابی اشتباه است");
        }
        user.put("password", request.field("password")).remove("recovery_code");
        return StubServer.ok(true);
    }

    /** user/change-password (token, password, new_password): the logged-in user's new password. */
    private JSONObject changePassword(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        if (!user.getString("password").equals(request.field("password"))) {
            throw new StubServer.Failure("رمز عبور فعلی اشتباه است");
        }
        user.put("password", request.field("new_password"));
        return StubServer.ok(true);
    }

    /** register/fields: the shop's extra register form fields. */
    private JSONObject registerFields(StubServer.Request request) throws Exception {
        return StubServer.ok(server.rowsWhere("register_fields", "company_id", server.company(request).getInt("id")));
    }

    /** The shop's user whose field has this value, or null. */
    private JSONObject user(String field, String value, StubServer.Request request) throws Exception {
        JSONArray users = server.rowsWhere("users", "company_id", server.company(request).getInt("id"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString(field).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's record as the app keeps it: no password or codes. */
    private static JSONObject userJson(JSONObject user) throws Exception {
        return new JSONObject(user, USER_FIELDS);
    }

    /** A new 5-digit code "sent" to the mobile: the stand-in prints it, as no SMS can be sent. */
    private String sms(String mobile) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        System.out.println("StubServer: SMS to " + mobile + ": " + code);
        return code;
    }
}
