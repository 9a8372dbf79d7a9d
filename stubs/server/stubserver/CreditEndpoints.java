package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The stand-in back end's endpoints for credit, charging, transactions, cheques and receipts, registered by StubServer's constructor.
 * The user's balance is the user's "credit" (which the cart's payments also spend); "transactions"
 * are the account's money in (positive) and out (negative); "manager_credits" the credit each
 * user may spend beyond the balance; "cheques" the cheques (type 1) and receipts (2 bank bill,
 * 3 card to card) with their state (0 pending, 1 accepted, 3 not accepted); a charge is a
 * "payments" row without an order.
 */
class CreditEndpoints {
    private final StubServer server;

    CreditEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("credit/info", this::info);
        server.endpoints.put("credit/charge", this::charge);
        server.endpoints.put("transaction/list", this::transactions);
        server.endpoints.put("check/list", this::checks);
        server.endpoints.put("check/submit", this::submit);
    }

    /**
     * credit/info (token): {credit: all paid in, remained: the balance, manager_credit, usable:
     * balance plus manager credit, date: the latest transaction's}.
     */
    private JSONObject info(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        double paidIn = 0;
        String date = "";
        JSONArray rows = server.rowsWhere("transactions", "user_id", user.getInt("id"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            paidIn += Math.max(0, row.getDouble("amount"));
            date = row.getString("date");
        }
        double managerCredit = 0;
        JSONArray limits = server.rowsWhere("manager_credits", "user_id", user.getInt("id"));
        for (int i = 0; i < limits.length(); i++) {
            managerCredit += limits.getJSONObject(i).getDouble("amount");
        }
        double balance = user.optDouble("credit", 0);
        return StubServer.ok(new JSONObject().put("credit", paidIn).put("remained", balance)
                .put("manager_credit", managerCredit).put("usable", balance + managerCredit).put("date", date));
    }

    /**
     * credit/charge (token, amount, bank_id): a payment of amount into the account through that
     * gateway; the reply is the payment's id, which the gateway link carries.
     */
    private JSONObject charge(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        double amount = number(request.field("amount"));
        if (amount <= 0) {
            throw new StubServer.Failure("مبلغ را وارد کنید");
        }
        JSONObject bank = server.find("bank_modules", request.intField("bank_id"));
        if (bank == null || bank.getInt("company_id") != user.getInt("company_id")) {
            throw new StubServer.Failure("درگاه پرداختی انتخاب نشده است.");
        }
        JSONArray payments = server.table("payments");
        int id = payments.length() + 1;
        payments.put(new JSONObject().put("id", id).put("user_id", user.getInt("id")).put("order_id", 0)
                .put("bank_module_id", bank.getInt("id")).put("amount", amount).put("status", "pending"));
        return StubServer.ok(id);
    }

    /** transaction/list (token): the user's transactions, newest first. */
    private JSONObject transactions(StubServer.Request request) throws Exception {
        return StubServer.ok(newestFirst(server.rowsWhere("transactions", "user_id", server.requireUser(request).getInt("id"))));
    }

    /** check/list (token, statuses "0,1,3"): the user's cheques and receipts in those states, newest first. */
    private JSONObject checks(StubServer.Request request) throws Exception {
        List<String> statuses = Arrays.asList(String.valueOf(request.field("statuses")).split(","));
        JSONArray rows = server.rowsWhere("cheques", "user_id", server.requireUser(request).getInt("id"));
        JSONArray selected = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (statuses.contains(String.valueOf(rows.getJSONObject(i).getInt("status")))) {
                selected.put(rows.getJSONObject(i));
            }
        }
        return StubServer.ok(newestFirst(selected));
    }

    /**
     * check/submit (token, type, amount, date, number, description, image file?; a cheque: bank_name,
     * branch_code, owner, account_number; a receipt: bank_id, one of the shop's bank accounts):
     * stored as pending; the reply is its id.
     */
    private JSONObject submit(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        int type = request.intField("type");
        if (type < 1 || type > 3) {
            throw new StubServer.Failure("نوع پرداخت را انتخاب کنید");
        }
        String bankName = request.field("bank_name");
        if (type != 1) {
            JSONObject bank = server.find("banks", request.intField("bank_id"));
            if (bank == null || bank.getInt("company_id") != user.getInt("company_id")) {
                throw new StubServer.Failure("بانک را انتخاب کنید");
            }
            bankName = bank.getString("name");
        }
        if (bankName == null || bankName.trim().isEmpty()) {
            throw new StubServer.Failure("نام بانک را وارد کنید");
        }
        if (request.intField("amount") <= 0) {
            throw new StubServer.Failure("مبلغ را وارد کنید");
        }
        String date = request.field("date");
        if (date == null || date.isEmpty()) {
            throw new StubServer.Failure("تاریخ را انتخاب کنید");
        }
        JSONArray cheques = server.table("cheques");
        int id = cheques.length() + 1;
        StubServer.Upload image = request.files.get("image");
        JSONObject row = new JSONObject().put("id", id).put("user_id", user.getInt("id")).put("type", type)
                .put("amount", request.intField("amount")).put("bank_id", type == 1 ? 0 : request.intField("bank_id"))
                .put("bank_name", bankName).put("date", date).put("status", 0)
                .put("image", image == null ? "" : server.keep("uploads/cheques/" + id + "-" + image.fileName, image));
        for (String key : new String[]{"branch_code", "owner", "account_number", "number", "description"}) {
            row.put(key, request.field(key) == null ? "" : request.field(key));
        }
        cheques.put(row);
        return StubServer.ok(id);
    }

    private static JSONArray newestFirst(JSONArray rows) throws Exception {
        JSONArray reversed = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            reversed.put(rows.get(i));
        }
        return reversed;
    }

    /** A sent amount such as "250000.0"; 0 when it is missing or not a number. */
    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
