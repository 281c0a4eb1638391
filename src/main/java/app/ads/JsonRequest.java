package app.ads;

import com.a.a.k_2;
import com.a.a.l_2;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request whose response body is parsed into a JSONObject.
 */

public class JsonRequest extends l_2 {
    public com.a.a.e_2.b_2 listener;
    public Map headers;

    @Override
    public Map A() {
        return headers;
    }

    public JsonRequest(int method, String url, Map headers,
            com.a.a.e_2.b_2 listener,
            com.a.a.e_2.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public com.a.a.e_2 S(
            e2.d_2 networkResponse) {
        try {
            // Body bytes are decoded with the charset name returned for the response; an
            // unsupported name throws UnsupportedEncodingException.
            String jsonString = new String(networkResponse.a, f2.e_2
                    .c(networkResponse.b));
            return com.a.a.e_2.b(
                    new JSONObject(jsonString),
                    f2.e_2.b(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // Decoding and parse failures are wrapped and returned as an error result instead of
            // being thrown.
            return com.a.a.e_2.a(new k_2(e));
        } catch (JSONException je) {
            return com.a.a.e_2.a(new k_2(je));
        }
    }

    public void notifyResponse(JSONObject obj) {
        if (listener != null) {
            listener.b(obj);
        }
    }

    @Override
    public void r(Object response) {
        // Assumes the parsed response was produced by S, so it is always a JSONObject.
        notifyResponse((JSONObject) response);
    }

    @Override
    public void s(String str) {
        super.s(str);
        // Clearing the listener makes later notifyResponse calls do nothing.
        listener = null;
    }

}
