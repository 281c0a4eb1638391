// Helpers of the stand-in servers (stubs/server): reading a request's query, form, body and headers,
// and answering JSON.
package server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Http {
    private Http() {
    }

    public static Map<String, String> query(HttpExchange ex) {
        return parse(ex.getRequestURI().getRawQuery());
    }

    /** The url-encoded form of the body, with the query's fields under it. Reads the body. */
    public static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = query(ex);
        fields.putAll(parse(new String(body(ex), StandardCharsets.UTF_8)));
        return fields;
    }

    public static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The request body; it can be read once. */
    public static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    /** The bearer token of a header such as "X-Money: Bearer <token>", or null. */
    public static String bearer(HttpExchange ex, String header) {
        String value = ex.getRequestHeaders().getFirst(header);
        if (value == null || !value.startsWith("Bearer ")) {
            return null;
        }
        return value.substring(7).trim();
    }

    public static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        StandInServer.send(ex, status, "application/json", body.toString());
    }

    public static void bytes(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
