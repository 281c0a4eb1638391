/*
 * Volley request that decodes the response bytes with the charset from the response headers,
 * parses them into a JSONObject and hands that to the listener on delivery; cancel drops the
 * listener so a cancelled request reports nothing further.
 */
package app.ads;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request whose response body is parsed into a JSONObject.
 */

public class JsonRequest extends Request {
    public com.android.volley.Response.Listener listener;
    public Map headers;

    @Override
    public Map getHeaders() {
        // Returns the map given to the constructor itself; Volley sends these entries as the
        // request headers.
        return headers;
    }

    public JsonRequest(int method, String url, Map headers,
            com.android.volley.Response.Listener listener,
            com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public com.android.volley.Response parseNetworkResponse(
            com.android.volley.NetworkResponse networkResponse) {
        try {
            // Volley's HttpHeaderParser takes the charset from the Content-Type header and falls
            // back to a default when none is named.
            String jsonString = new String(networkResponse.data, HttpHeaderParser
                    .parseCharset(networkResponse.headers));
            return com.android.volley.Response.success(
                    new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset and malformed JSON both become a ParseError, which Volley
            // routes to the error listener.
            return com.android.volley.Response.error(new ParseError(e));
        } catch (JSONException je) {
            return com.android.volley.Response.error(new ParseError(je));
        }
    }

    public void notifyResponse(JSONObject obj) {
        // Listener is null after cancel, so a response delivered later is dropped silently.
        if (listener != null) {
            listener.onResponse(obj);
        }
    }

    @Override
    public void deliverResponse(Object response) {
        // Assumes the parsed response was produced by parseNetworkResponse, so it is always a JSONObject.
        notifyResponse((JSONObject) response);
    }

    @Override
    public void cancel() {
        super.cancel();
        listener = null;
    }

}
