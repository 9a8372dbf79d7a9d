/*
 * Models a support department and fetches the list of them. parse reads id and title with the
 * org.json defaults, and fetchAll applies it to each entry of the reply.
 */
package model;

import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;

/**
 * A support department that a ticket is sent to.
 */
public class Department extends BaseModel {
    public int id;
    public String title;

    public static Department parse(JSONObject json) {
        Department department = new Department();
        // An entry without an id gets 0.
        department.id = json.optInt("id");
        department.title = json.optString("title");
        return department;
    }

    /** The shop's departments: ApiResponse.data is a List of Department. */
    public static void fetchAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.ticketDepartments, null, list(Department::parse), callback);
    }
}
