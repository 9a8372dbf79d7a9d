/*
 * Sends form and multipart POST requests through one shared OkHttpClient. send and both upload
 * overloads build a request body from the ContentValues, skipping null values, and hand it to
 * post. post resolves the url, enqueues the call and relays the outcome. OkHttp runs its callbacks
 * on its own thread, so every result is posted to mainHandler and the ResponseCallback always runs
 * on the main thread. Each request ends in exactly one callback: onResponse with the body text, or
 * onError with a message.
 */
package network;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.afiat.R;

import callback.ResponseCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts to the server on OkHttp's background thread and hands the reply body to
 * callback.onResponse(String) on the main thread. No reply, or an HTTP status other than 2xx, goes
 * to callback.onError(String) instead. A url is relative to R.string.server_url unless it is
 * already absolute.
 */
public class ApiRequest {
    /**
     * One client for the whole app, so that its connections and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    /**
     * Bound to the main looper, so posting here moves results off OkHttp's thread and lets
     * callbacks touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiRequest(Context context) {
        this.context = context;
    }

    /**
     * Posts data form-encoded in UTF-8. showLoader is not used: the screens show their own loaders.
     */
    public void send(ResponseCallback callback, String url, ContentValues data, boolean showLoader) {
        FormBody.Builder form = new FormBody.Builder(StandardCharsets.UTF_8);
        // Null entries are dropped rather than sent as the text "null". Every other value is sent
        // through String.valueOf, so an Integer 5 goes as "5".
        for (Map.Entry<String, Object> entry : data.valueSet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        post(callback, url, form.build());
    }

    /**
     * Posts data and one file as multipart/form-data; the file goes under fileField with its name
     * and type. showLoader is not used, as in send.
     */
    public void upload(ResponseCallback callback, String url, ContentValues data, String fileField,
                       ImageData file, boolean showLoader) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : data.valueSet()) {
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // file.name becomes the part's filename and file.type its Content-Type.
        body.addFormDataPart(fileField, file.name,
                RequestBody.create(MediaType.parse(file.type), file.file));
        post(callback, url, body.build());
    }

    private void post(final ResponseCallback callback, String url, RequestBody body) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, and
        // that null is the signal to resolve url against server_url. Resolution follows URL rules,
        // so a base without a trailing slash loses its last path segment.
        HttpUrl address = HttpUrl.parse(url);
        if (address == null) {
            address = HttpUrl.parse(context.getString(R.string.server_url)).resolve(url);
        }
        Request request = new Request.Builder().url(address).post(body).build();

        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Some IOExceptions have no message, and toString then gives at least the
                // exception's class name.
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callback.onError(message));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String text;
                // The body is read inside try-with-resources before the status is checked, so it
                // is closed on every path, including non-2xx replies whose text is then discarded.
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody.string();
                } catch (IOException e) {
                    // A failure while reading the body is reported like a network failure, through
                    // onError, and the return keeps onResponse from also being called.
                    onFailure(call, e);
                    return;
                }
                // isSuccessful holds only for codes 200 to 299; a 404, for example, reaches
                // onError as "HTTP 404" followed by its reason phrase.
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onResponse(text));
                } else {
                    final String message = "HTTP " + response.code() + " " + response.message();
                    mainHandler.post(() -> callback.onError(message));
                }
            }
        });
    }

    /**
     * Posts data and several files as multipart/form-data, each file under its key with its own
     * name. showLoader is not used, as in send.
     */
    public void upload(ResponseCallback callback, String url, ContentValues data, Map<String, File> files,
                       boolean showLoader) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : data.valueSet()) {
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            // The type is guessed from the file name's extension, and a name the guess does not
            // recognise, such as one without an extension, falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
            body.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file.getValue()));
        }
        post(callback, url, body.build());
    }
}
