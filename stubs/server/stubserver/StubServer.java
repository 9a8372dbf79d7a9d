package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the print shop's HTTP back end, for the tests and the start command: the real one
 * can't be had. It listens on 127.0.0.1 only and keeps its state in memory, loaded anew at each
 * start from {@code data.json} beside this file (shops, users, categories, products, sliders,
 * pages, banks, provinces and cities).
 *
 * <p>Every request is a POST, form-encoded or multipart, to a path relative to the server root
 * (e.g. {@code product/detail}). The reply is {@code {"success":true,"result":...}} or
 * {@code {"success":false,"message":["..."]}}, as {@code Product.fetchProduct} reads it. An
 * endpoint is one entry in {@link #endpoints}: a path and a method taking the parsed
 * {@link Request} and returning the reply ({@link #ok}); it throws {@link Failure} to answer with
 * a failure reply. A GET of an uploaded file's path, or of an image that data.json names (kept
 * under {@code uploads/} beside this file), answers the file.
 */
public class StubServer {
    /** Answers the request with a failure reply carrying this (Persian) message. */
    static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** A file sent in a multipart request. */
    static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** The fields and files of one request. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        /** The field's value, or null when it was not sent. */
        String field(String name) {
            return fields.get(name);
        }

        /** The field as a number; 0 when it is missing or not a number, as the shop treats it. */
        int intField(String name) {
            try {
                return Integer.parseInt(fields.get(name).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** One endpoint: turns a request into a reply. */
    interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    private static final String NOT_FOUND = "آدرس درخواست نامعتبر است";
    private static final String SERVER_ERROR = "خطای سرور، لطفا دوباره تلاش کنید";

    private final HttpServer http;
    /** The whole state: data.json as loaded, then changed by the requests. */
    public final JSONObject data;
    /** Endpoints by path relative to the server root. */
    final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Uploaded files' bytes by the path that the reply named. */
    private final Map<String, byte[]> kept = new HashMap<>();

    private StubServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
        endpoints.put("product/detail", this::productDetail);
        new AccountEndpoints(this);
        new HomeEndpoints(this);
        new ProductEndpoints(this);
        new WizardEndpoints(this);
        new CartEndpoints(this);
        new OrderEndpoints(this);
        new RequestEndpoints(this);
        new CreditEndpoints(this);
    }

    /** Starts a server on 127.0.0.1 with fresh state; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        JSONObject data;
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json is not on the class path");
            }
            data = new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (JSONException e) {
            throw new IOException("data.json: " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer server = new StubServer(http, data);
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the server until the process is killed; the port comes from args[0] (default 8765). */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        // The server's own thread keeps the process alive after main returns.
        System.out.println("StubServer: http://127.0.0.1:" + server.port() + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null && exchange.getRequestMethod().equals("GET") && serveFile(exchange, path)) {
                return;
            } else if (endpoint == null) {
                status = 404;
                reply = fail(NOT_FOUND);
            } else {
                Request request = parse(exchange);
                // One request at a time, so endpoints change the state without further locking.
                synchronized (this) {
                    reply = endpoint.handle(request);
                }
            }
        } catch (Failure e) {
            reply = fail(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail(SERVER_ERROR);
        }
        byte[] body = reply.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps the upload's bytes, served by a GET of the path; returns the path. */
    synchronized String keep(String path, Upload upload) {
        kept.put(path, upload.bytes);
        return path;
    }

    /**
     * Answers a GET of an uploaded file, or of a seed file beside this class (the images that
     * data.json names), with its bytes and the type its name gives; false when there is none.
     */
    private boolean serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = kept.get(path);
        }
        if (bytes == null) {
            try (InputStream in = StubServer.class.getResourceAsStream(path)) {
                bytes = in == null ? null : in.readAllBytes();
            }
        }
        if (bytes == null) {
            return false;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** Reads the body as form-encoded or multipart fields (UTF-8); parts with a file name are files. */
    static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.split("boundary=")[1].split(";")[0].replace("\"", "");
            // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned
            // back into the same bytes.
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                if (start < 0 || !part.endsWith("\r\n")) {
                    continue; // the preamble and the closing "--"
                }
                String headers = part.substring(0, start);
                byte[] content = part.substring(start + 4, part.length() - 2).getBytes(ISO_8859_1);
                String name = headerAttribute(headers, "name");
                String fileName = headerAttribute(headers, "filename");
                if (fileName == null) {
                    request.fields.put(name, new String(content, UTF_8));
                } else {
                    request.files.put(name, new Upload(new String(fileName.getBytes(ISO_8859_1), UTF_8), content));
                }
            }
        } else {
            for (String pair : new String(body, UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.fields.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
        return request;
    }

    private static String headerAttribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- Replies ----

    /** A success reply; a null payload is sent as JSON null. */
    static JSONObject ok(Object payload) throws JSONException {
        return new JSONObject().put("success", true).put("result", payload == null ? JSONObject.NULL : payload);
    }

    static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("message", new JSONArray().put(message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- State helpers ----

    /** The records of one top-level list in the state, e.g. "products". */
    public JSONArray table(String name) throws JSONException {
        return data.getJSONArray(name);
    }

    /** A list of the state, made empty on first use. */
    JSONArray rows(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return table(name);
    }

    /** The records of the list whose key holds the value, e.g. a user's addresses. */
    JSONArray rowsWhere(String table, String key, int value) throws JSONException {
        JSONArray rows = table(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt(key) == value) {
                found.put(rows.getJSONObject(i));
            }
        }
        return found;
    }

    /** One more than the highest id in the list, so that a new row takes an id no row has. */
    int nextId(String table) throws JSONException {
        JSONArray rows = rows(table);
        int id = 0;
        for (int i = 0; i < rows.length(); i++) {
            id = Math.max(id, rows.getJSONObject(i).getInt("id"));
        }
        return id + 1;
    }

    /** The record with this id in the list, or null. */
    public JSONObject find(String table, int id) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The shop that the request's company_id selects. */
    JSONObject company(Request request) throws Exception {
        JSONObject company = find("companies", request.intField("company_id"));
        if (company == null) {
            throw new Failure("فروشگاه مورد نظر یافت نشد");
        }
        return company;
    }

    /** The user of this shop whose login token the request carries, or null when there is none. */
    JSONObject currentUser(Request request) throws Exception {
        int companyId = company(request).getInt("id");
        String token = request.field("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        JSONArray users = table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getInt("company_id") == companyId && token.equals(user.optString("token", null))) {
                return user;
            }
        }
        return null;
    }

    /** The id of the user whose login token the request carries, 0 when there is none (files sent before login). */
    int userId(Request request) throws Exception {
        JSONObject user = currentUser(request);
        return user == null ? 0 : user.getInt("id");
    }

    /** The logged-in user; a failure reply asking to log in when there is none. */
    JSONObject requireUser(Request request) throws Exception {
        JSONObject user = currentUser(request);
        if (user == null) {
            throw new Failure("لطفا ابتدا وارد حساب کاربری خود شوید");
        }
        return user;
    }

    // ---- Endpoints ----

    /** product/detail (company_id, product_id, token?): one product of the shop. */
    private JSONObject productDetail(Request request) throws Exception {
        JSONObject company = company(request);
        JSONObject product = find("products", request.intField("product_id"));
        if (product == null || product.getInt("company_id") != company.getInt("id")) {
            throw new Failure("محصول مورد نظر یافت نشد");
        }
        return ok(productJson(product));
    }

    /** The product in the shape Product.parseProduct reads: its record over "product_defaults". */
    JSONObject productJson(JSONObject product) throws JSONException {
        JSONObject json = new JSONObject();
        for (JSONObject source : new JSONObject[]{data.getJSONObject("product_defaults"), product}) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, source.get(key));
            }
        }
        return json;
    }
}
