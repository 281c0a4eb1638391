/*
 * Builds the Retrofit service that the app's HTTP calls go through. A static instance is created
 * when the class loads, and its constructor runs initService. initService first asks
 * createHttpClient for an OkHttp client with TLS set up from the platform's default trust store, a
 * delegating hostname check and 60-second timeouts. If any step of that setup throws,
 * createHttpClient logs and returns null, and initService builds a plainer client instead: a
 * connect timeout, the same default hostname check and a direct route with no proxy. The chosen
 * client backs a Retrofit instance with Gson conversion and RxJava 2 call adapters, and getService
 * hands out the resulting CloudApiService implementation.
 */
package api;

import retrofit2.converter.gson.GsonConverterFactory;

import valneria.utils.Logger;

import app.settings.Servers;

import java.net.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    public static ApiClient instance = new ApiClient();
    /**
     * Set by initService during construction; getService returns it as is.
     */
    public CloudApiService service;

    public ApiClient() {
        initService();
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Returns null rather than throwing when any TLS or builder step fails, so callers must check
     * the result, as initService does.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient okHttpClient = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's default set of trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            Logger.log("Set okhttp Init");
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean the client presents no certificate of its own; only server
            // certificates are checked, against the trust managers above.
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Defers the decision to the platform's default verifier through
                    // isHostTrusted.
                    return isHostTrusted(hostname, session);
                }
            });
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(httpLoggingInterceptor);
            // All four limits are 60 seconds; callTimeout bounds the whole call, while the others
            // bound each connect, read or write step.
            builder.connectTimeout(60L, TimeUnit.SECONDS);
            builder.callTimeout(60L, TimeUnit.SECONDS);
            builder.readTimeout(60L, TimeUnit.SECONDS);
            builder.writeTimeout(60L, TimeUnit.SECONDS);
            okHttpClient = builder.build();
        }
        catch (Exception e) {
            Logger.log("Exception : " + e.getMessage());
        }
        return okHttpClient;
    }

    public CloudApiService getService() {
        return service;
    }

    public void initService() {
        OkHttpClient okHttpClient = ApiClient.createHttpClient();
        // Reached only when createHttpClient hit an exception; this client gets a connect timeout
        // only and no custom socket factory.
        if (okHttpClient == null) {
            Logger.log("Set okhttp Init");
            okHttpClient = new OkHttpClient().newBuilder().connectTimeout(60L, TimeUnit.SECONDS).hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return isHostTrustedFallback(hostname, session);
                }
            }).proxy(Proxy.NO_PROXY).build();
        }
        // Retrofit requires the base URL to end in a slash so the relative paths in
        // CloudApiService resolve beneath it; methods using @Url bypass it entirely.
        service = new Retrofit.Builder().baseUrl(Servers.url("https://www.finapp.example/")).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(okHttpClient).build().create(CloudApiService.class);
    }

    public static boolean isHostTrusted(String hostname, SSLSession session) {
        // The answer is whatever the HttpsURLConnection default verifier decides for this host and
        // session.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public static boolean isHostTrustedFallback(String hostname, SSLSession session) {
        // Used by the fallback client; it delegates to the same platform verifier.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
