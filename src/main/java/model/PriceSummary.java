/*
 * Reads a banner order's price breakdown from the server reply through the JsonUtils getters, one
 * field per key.
 */
package model;

import org.json.JSONObject;

import app.product2.BaseModel;
import util.JsonUtils;

/**
 * The server's price of a banner order: the print, the wasted material, the side services
 * (white margin, punch, lifa) and other options, the total and the deposit to pay first.
 */
public class PriceSummary extends BaseModel {
    public double printPrice;
    public double uselessPrice;
    public double whitePrice;
    public double punchPrice;
    public double lifaPrice;
    public double otherPrice;
    public double totalPrice;
    public double depositAmount;
    public boolean hasDeposit;

    /**
     * result must be a JSONObject, or the cast throws ClassCastException. The parts and totalPrice
     * are stored as sent, without checking that they add up.
     */
    public static PriceSummary parse(Object result) {
        JSONObject json = (JSONObject) result;
        PriceSummary summary = new PriceSummary();
        summary.printPrice = JsonUtils.getDouble(json, "print_price");
        summary.uselessPrice = JsonUtils.getDouble(json, "useless_price");
        summary.whitePrice = JsonUtils.getDouble(json, "white_price");
        summary.punchPrice = JsonUtils.getDouble(json, "punch_price");
        summary.lifaPrice = JsonUtils.getDouble(json, "lifa_price");
        summary.otherPrice = JsonUtils.getDouble(json, "other_price");
        summary.totalPrice = JsonUtils.getDouble(json, "total_price");
        summary.depositAmount = JsonUtils.getDouble(json, "deposit_amount");
        summary.hasDeposit = JsonUtils.getBoolean(json, "has_deposit");
        return summary;
    }
}
