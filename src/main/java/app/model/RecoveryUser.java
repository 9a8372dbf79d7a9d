/*
 * Holds the id and mobile parsed from the recovery reply. resetPassword later sends this id back
 * together with the code and the new password.
 */
package app.model;

import org.json.JSONObject;

/**
 * The user who asked for a password recovery code: the new password is set for this user.
 */
public class RecoveryUser {
    public int id;
    /** The mobile the code was sent to. */
    public String mobile;

    public static RecoveryUser parse(JSONObject json) {
        RecoveryUser user = new RecoveryUser();
        user.id = json.optInt("id");
        user.mobile = json.optString("mobile");
        return user;
    }
}
