/*
 * Builds a new Apache DefaultHttpClient on each call, with both the connect and read timeouts set.
 */
package valneria.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HTTP clients with the app's timeouts.
 */
public class HttpClientFactory {
    /**
     * Both the connect and the socket-read timeouts use this value, so each wait fails after 30
     * seconds.
     */
    public static final int TIMEOUT_MS = 30000;

    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        // A new client is made per call, and nothing here shares or closes it.
        return new DefaultHttpClient(params);
    }
}
