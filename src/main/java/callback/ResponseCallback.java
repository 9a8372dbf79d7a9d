/*
 * Lets a caller handle a server reply at whichever level it likes, from the raw text to a plain
 * success or failure, with each default handing on to the next level down.
 */
package callback;

import model.ApiResponse;

/**
 * Receives the outcome of a server call. Every method has a default, so a caller overrides only
 * the ones it needs; the defaults forward so that whichever variant a caller wrote is reached:
 * onResult -> onResponse(ApiResponse) -> onSuccess or onFailure, and onError -> onFailure.
 */
public interface ResponseCallback {

    /**
     * The raw reply body, as ApiRequest delivers it to the models that parse it.
     */
    default void onResponse(String response) {
    }

    /**
     * A parsed reply, as the models hand it on.
     */
    default void onResult(ApiResponse response) {
        // This reaches the ApiResponse overload, not the String one, since the argument's static
        // type picks it; a caller that overrides onResult skips the split below.
        onResponse(response);
    }

    /**
     * A failed reply reaches onFailure with its first error, or null when it has none.
     */
    default void onResponse(ApiResponse response) {
        if (response.success) {
            onSuccess(response);
        } else {
            onFailure(response.errors == null || response.errors.isEmpty() ? null : response.errors.get(0));
        }
    }

    default void onSuccess(ApiResponse response) {
    }

    /**
     * A transport failure: no reply, or an HTTP status other than 2xx.
     */
    default void onError(String message) {
        onFailure(message);
    }

    default void onFailure(String message) {
    }
}
