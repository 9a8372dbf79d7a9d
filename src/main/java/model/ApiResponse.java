/*
 * Carries the outcome of one server call from the models to the screens' callbacks. success and
 * errors come from the reply, while data, code, optionId and message are filled by whichever call
 * produced the response.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed server reply, built by the models from {"success":..., "result":...} or
 * {"success":false, "message":[...]}.
 */
public class ApiResponse {
    /**
     * false when the server reported a failure; errors then holds the reasons.
     */
    public boolean success;
    /**
     * The payload: a parsed model or list, a Boolean, or a boxed Integer for counts. The pickers
     * of MainActivity also put the picked Uri or Intent here.
     */
    public Object data;
    /**
     * The server's error messages when success is false.
     */
    public List<String> errors = new ArrayList<>();
    /**
     * The server's result code on calls that can end in more than one way, e.g. 200 done or 201
     * payment needed.
     */
    public int code;
    /**
     * The option item an option file upload was for, and the file's key in that option
     * (read by ProductOrderFragment and app.banner.OptionsFragment).
     */
    public int optionId;
    public String message;
}
