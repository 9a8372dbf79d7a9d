package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The stand-in back end's endpoints for price requests, support tickets and addresses, registered by StubServer's constructor.
 */
class RequestEndpoints {
    private final StubServer server;

    RequestEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("address/list", this::addressList);
        server.endpoints.put("address/create", this::addressCreate);
        server.endpoints.put("address/update", this::addressUpdate);
        server.endpoints.put("address/delete", this::addressDelete);
        server.endpoints.put("askprice/forms", this::askPriceForms);
        server.endpoints.put("askprice/form", this::askPriceForm);
        server.endpoints.put("askprice/create", this::askPriceCreate);
        server.endpoints.put("askprice/list", this::askPriceList);
        server.endpoints.put("askprice/detail", this::askPriceDetail);
        server.endpoints.put("askprice/reply", this::askPriceReply);
        server.endpoints.put("askprice/accept", this::askPriceAccept);
        server.endpoints.put("askprice/offers", this::askPriceOffers);
        server.endpoints.put("ticket/departments", this::ticketDepartments);
        server.endpoints.put("ticket/create", this::ticketCreate);
        server.endpoints.put("ticket/list", this::ticketList);
        server.endpoints.put("ticket/detail", this::ticketDetail);
        server.endpoints.put("ticket/reply", this::ticketReply);
        server.endpoints.put("ticket/read", this::ticketRead);
    }

    // ---- Helpers ----

    /** The row with the request's field as id that belongs to the user; a failure when there is none. */
    private JSONObject owned(String table, StubServer.Request request, String field, JSONObject user, String notFound)
            throws Exception {
        JSONObject row = server.find(table, request.intField(field));
        if (row == null || row.getInt("user_id") != user.getInt("id")) {
            throw new StubServer.Failure(notFound);
        }
        return row;
    }

    /** The value of a field that must not be empty; a failure with this message when it is. */
    private static String required(StubServer.Request request, String field, String message) throws Exception {
        String value = request.field(field);
        if (value == null || value.trim().isEmpty()) {
            throw new StubServer.Failure(message);
        }
        return value;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** The server path an uploaded file is kept under. */
    private String keep(StubServer.Upload upload) {
        return server.keep("uploads/requests/" + upload.fileName, upload);
    }

    /** One more than the highest reply id among the table's rows. */
    private int nextReplyId(String table) throws Exception {
        JSONArray rows = server.table(table);
        int id = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONArray replies = rows.getJSONObject(i).getJSONArray("replies");
            for (int j = 0; j < replies.length(); j++) {
                id = Math.max(id, replies.getJSONObject(j).getInt("id"));
            }
        }
        return id + 1;
    }

    /** The rows in reverse table order: the newest first. */
    private static JSONArray newestFirst(JSONArray rows) {
        JSONArray reversed = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            reversed.put(rows.opt(i));
        }
        return reversed;
    }

    private static void removeRow(JSONArray rows, JSONObject row) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    // ---- Addresses ----

    /** address/list (token): the user's addresses and can_add_new while fewer than address_limit. */
    private JSONObject addressList(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray addresses = server.rowsWhere("addresses", "user_id", user.getInt("id"));
        return StubServer.ok(new JSONObject().put("addresses", addresses)
                .put("can_add_new", addresses.length() < server.data.getInt("address_limit")));
    }

    /** Fills the address fields from the request; the phone, name and address text are required. */
    private void fillAddress(JSONObject address, StubServer.Request request) throws Exception {
        address.put("phone", required(request, "phone", "شماره تلفن را وارد کنید"));
        address.put("name", required(request, "name", "نام گیرنده را وارد کنید"));
        address.put("address", required(request, "address", "آدرس را وارد کنید"));
        JSONObject city = server.find("cities", request.intField("city_id"));
        if (city == null || city.getInt("province_id") != request.intField("state_id")) {
            throw new StubServer.Failure("استان و شهر را انتخاب کنید");
        }
        address.put("state_id", city.getInt("province_id")).put("city_id", city.getInt("id"));
    }

    /** address/create (token, name, phone, state_id, city_id, address): the new address. */
    private JSONObject addressCreate(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        if (server.rowsWhere("addresses", "user_id", user.getInt("id")).length() >= server.data.getInt("address_limit")) {
            throw new StubServer.Failure("امکان ثبت آدرس جدید وجود ندارد");
        }
        JSONObject address = new JSONObject().put("id", server.nextId("addresses")).put("user_id", user.getInt("id"));
        fillAddress(address, request);
        server.table("addresses").put(address);
        return StubServer.ok(address);
    }

    /** address/update (token, id, name, phone, state_id, city_id, address): the changed address. */
    private JSONObject addressUpdate(StubServer.Request request) throws Exception {
        JSONObject address = owned("addresses", request, "id", server.requireUser(request), "آدرس مورد نظر یافت نشد");
        fillAddress(address, request);
        return StubServer.ok(address);
    }

    /** address/delete (token, id): removes the user's address. */
    private JSONObject addressDelete(StubServer.Request request) throws Exception {
        JSONObject address = owned("addresses", request, "id", server.requireUser(request), "آدرس مورد نظر یافت نشد");
        removeRow(server.table("addresses"), address);
        return StubServer.ok(true);
    }

    // ---- Price requests ----

    /** askprice/forms (company_id): the shop's price-request forms. */
    private JSONObject askPriceForms(StubServer.Request request) throws Exception {
        return StubServer.ok(server.rowsWhere("askprice_forms", "company_id", server.company(request).getInt("id")));
    }

    /** askprice/form (company_id, form_id): one form of the shop with its groups. */
    private JSONObject askPriceForm(StubServer.Request request) throws Exception {
        JSONObject form = server.find("askprice_forms", request.intField("form_id"));
        if (form == null || form.getInt("company_id") != server.company(request).getInt("id")) {
            throw new StubServer.Failure("فرم استعلام یافت نشد");
        }
        return StubServer.ok(form);
    }

    /** askprice/create (token, title, content, subject, files...): a new open request keeping every file sent. */
    private JSONObject askPriceCreate(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray files = new JSONArray();
        for (StubServer.Upload upload : request.files.values()) {
            files.put(new JSONObject().put("path", keep(upload)).put("size", upload.bytes.length));
        }
        JSONObject askPrice = new JSONObject().put("id", server.nextId("askprices")).put("user_id", user.getInt("id"))
                .put("title", required(request, "title", "عنوان درخواست را وارد کنید"))
                .put("subject", request.field("subject") == null ? "" : request.field("subject"))
                .put("content", required(request, "content", "متن درخواست را وارد کنید"))
                .put("status", 0).put("created_at", now()).put("files", files).put("replies", new JSONArray());
        server.table("askprices").put(askPrice);
        return StubServer.ok(askPrice);
    }

    /** askprice/list (token): the user's requests, newest first. */
    private JSONObject askPriceList(StubServer.Request request) throws Exception {
        return StubServer.ok(newestFirst(server.rowsWhere("askprices", "user_id", server.requireUser(request).getInt("id"))));
    }

    private JSONObject ownAskPrice(StubServer.Request request) throws Exception {
        return owned("askprices", request, "id", server.requireUser(request), "درخواست مورد نظر یافت نشد");
    }

    /** askprice/detail (token, id): the request with its replies and offers. */
    private JSONObject askPriceDetail(StubServer.Request request) throws Exception {
        return StubServer.ok(ownAskPrice(request));
    }

    /** askprice/reply (token, id, content, file?): adds the user's message to the request's thread. */
    private JSONObject askPriceReply(StubServer.Request request) throws Exception {
        JSONObject askPrice = ownAskPrice(request);
        StubServer.Upload file = request.files.get("file");
        String time = now();
        JSONObject reply = new JSONObject().put("id", nextReplyId("askprices"))
                .put("content", required(request, "content", "متن پاسخ را وارد کنید"))
                .put("from_shop", false).put("offer", false).put("price", 0).put("accepted", false)
                .put("file", file == null ? "" : keep(file)).put("created_at", time).put("updated_at", time);
        askPrice.getJSONArray("replies").put(reply);
        return StubServer.ok(reply);
    }

    /** askprice/accept (token, offer_id): accepts an offer of an open request; the request is then closed (status 1). */
    private JSONObject askPriceAccept(StubServer.Request request) throws Exception {
        JSONArray askPrices = server.rowsWhere("askprices", "user_id", server.requireUser(request).getInt("id"));
        for (int i = 0; i < askPrices.length(); i++) {
            JSONArray replies = askPrices.getJSONObject(i).getJSONArray("replies");
            for (int j = 0; j < replies.length(); j++) {
                JSONObject offer = replies.getJSONObject(j);
                if (offer.getInt("id") == request.intField("offer_id") && offer.getBoolean("offer")) {
                    if (askPrices.getJSONObject(i).getInt("status") != 0) {
                        throw new StubServer.Failure("برای این درخواست قبلا پیشنهادی پذیرفته شده است");
                    }
                    offer.put("accepted", true);
                    askPrices.getJSONObject(i).put("status", 1);
                    return StubServer.ok(offer);
                }
            }
        }
        throw new StubServer.Failure("پیشنهاد مورد نظر یافت نشد");
    }

    /** askprice/offers (token, id): the offers among the request's replies. */
    private JSONObject askPriceOffers(StubServer.Request request) throws Exception {
        JSONArray replies = ownAskPrice(request).getJSONArray("replies");
        JSONArray offers = new JSONArray();
        for (int i = 0; i < replies.length(); i++) {
            if (replies.getJSONObject(i).getBoolean("offer")) {
                offers.put(replies.getJSONObject(i));
            }
        }
        return StubServer.ok(offers);
    }

    // ---- Support tickets ----

    /** ticket/departments (company_id): the shop's support departments. */
    private JSONObject ticketDepartments(StubServer.Request request) throws Exception {
        return StubServer.ok(server.rowsWhere("departments", "company_id", server.company(request).getInt("id")));
    }

    /** The ticket as sent: its record with its department's title. */
    private JSONObject ticketJson(JSONObject ticket) throws Exception {
        JSONObject department = server.find("departments", ticket.getInt("department_id"));
        return new JSONObject(ticket.toString()).put("department_title", department == null ? "" : department.getString("title"));
    }

    /** ticket/create (token, title, content, department_id, file?): a new ticket; department 0 is none. */
    private JSONObject ticketCreate(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        int departmentId = request.intField("department_id");
        JSONObject department = server.find("departments", departmentId);
        if (departmentId != 0 && (department == null || department.getInt("company_id") != user.getInt("company_id"))) {
            throw new StubServer.Failure("بخش مورد نظر یافت نشد");
        }
        StubServer.Upload file = request.files.get("file");
        JSONObject ticket = new JSONObject().put("id", server.nextId("tickets")).put("user_id", user.getInt("id"))
                .put("subject", required(request, "title", "عنوان را وارد کنید"))
                .put("content", required(request, "content", "متن پیام را وارد کنید"))
                .put("department_id", departmentId).put("priority", 1).put("created_at", now()).put("read", true)
                .put("from_shop", false).put("file", file == null ? "" : keep(file)).put("replies", new JSONArray());
        server.table("tickets").put(ticket);
        return StubServer.ok(ticketJson(ticket));
    }

    /** ticket/list (token): the user's tickets, newest first. */
    private JSONObject ticketList(StubServer.Request request) throws Exception {
        JSONArray tickets = newestFirst(server.rowsWhere("tickets", "user_id", server.requireUser(request).getInt("id")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < tickets.length(); i++) {
            list.put(ticketJson(tickets.getJSONObject(i)));
        }
        return StubServer.ok(list);
    }

    private JSONObject ownTicket(StubServer.Request request) throws Exception {
        return owned("tickets", request, "ticket_id", server.requireUser(request), "تیکت مورد نظر یافت نشد");
    }

    /** ticket/detail (token, ticket_id): the ticket with its replies. */
    private JSONObject ticketDetail(StubServer.Request request) throws Exception {
        return StubServer.ok(ticketJson(ownTicket(request)));
    }

    /** ticket/reply (token, ticket_id, subject, department_id, priority, content, file?): adds the user's reply. */
    private JSONObject ticketReply(StubServer.Request request) throws Exception {
        JSONObject ticket = ownTicket(request);
        StubServer.Upload file = request.files.get("file");
        JSONObject reply = new JSONObject().put("id", nextReplyId("tickets")).put("subject", request.field("subject"))
                .put("department_id", request.intField("department_id")).put("priority", request.intField("priority"))
                .put("content", required(request, "content", "متن پیام را وارد کنید"))
                .put("from_shop", false).put("file", file == null ? "" : keep(file)).put("created_at", now());
        ticket.getJSONArray("replies").put(reply);
        return StubServer.ok(reply);
    }

    /** ticket/read (token, ticket_id): the user has seen the ticket's replies. */
    private JSONObject ticketRead(StubServer.Request request) throws Exception {
        ownTicket(request).put("read", true);
        return StubServer.ok(true);
    }
}
