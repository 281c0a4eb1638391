/*
 * Forwards each request down the OkHttp chain unchanged and returns the resulting response.
 */
package app.net.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class PassThroughInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
