/*
 * Parses the user's credit figures from JSON. A missing amount becomes 0 and a missing date "", so
 * parse never throws on absent keys.
 */
package model;

import org.json.JSONObject;

/**
 * The logged-in user's credit figures, as AddressRepository.fetchCredit reads them.
 */
public class CreditInfo {
    /** All that has been paid into the account. */
    public double credit;
    /** The account's balance: what is left of credit after the payments. */
    public double remained;
    /** What the user can spend now: the balance plus the manager's credit. */
    public double usable;
    /** The credit the shop's manager allows this user beyond the balance. */
    public double managerCredit;
    /** The date of the latest transaction (Jalali, "1403/02/15"). */
    public String date;

    public static CreditInfo parse(JSONObject json) {
        CreditInfo info = new CreditInfo();
        // The four amounts are read independently; parse does not check that usable equals
        // remained plus managerCredit.
        info.credit = json.optDouble("credit", 0);
        info.remained = json.optDouble("remained", 0);
        info.usable = json.optDouble("usable", 0);
        info.managerCredit = json.optDouble("manager_credit", 0);
        info.date = json.optString("date");
        return info;
    }
}
