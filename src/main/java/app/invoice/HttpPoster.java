/*
 * Sends a URL-encoded form POST and returns the response body as a string, with a different return
 * shape for each outcome. The network check comes first. The HashMap is then turned into
 * name/value pairs, and the request runs through Firebase Performance's HttpClient wrapper on a
 * client from HttpClientFactory.
 */
package app.invoice;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import valneria.utils.HttpClientFactory;
import valneria.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPoster {

    /**
     *
     * @param url
     * @param parameters
     *            key-value pairs
     * @return the response body, "0," and the error message on failure,
     *         or null when the network can't be used
     */



    public static String postForm(String url,
                                  HashMap<String, String> parameters) {
        // Returns null without sending anything when NetworkUtils reports no network or a
        // restricted one. Callers must tell null apart from an empty string.
        if (!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted())
            return null;
        StringBuffer buf = new StringBuffer();
        HttpPost httpost = new HttpPost(url);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // parameters must be non-null, because it is read outside the try. Pairs follow HashMap
        // iteration order, which is unspecified.
        Set<String> ps = parameters.keySet();
        Iterator<String> pp = ps.iterator();
        String key;
        while (pp.hasNext()) {
            key = pp.next();
            nvps.add(new BasicNameValuePair(key, parameters.get(key)));
        }

        try {
            httpost.setEntity(new UrlEncodedFormEntity(nvps));

            HttpResponse response = FirebasePerfHttpClient.execute(HttpClientFactory.getHttpClient(), httpost);
            // Any status other than 200, or a 200 with an empty body, leaves buf empty, so the
            // method returns "".
            if (response.getStatusLine().getStatusCode() == 200) {

                String responseBody = EntityUtils.toString(response.getEntity());
                if (responseBody != null && responseBody.length() > 0)
                    buf.append(responseBody);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Failures return "0," followed by the exception message, e.g. "0,Connection timed
            // out". A null message gives "0,null".
            buf.append("0,").append(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            buf.append("0,").append(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            buf.append("0,").append(e.getMessage());
        }
        return buf.toString();
    }

}
