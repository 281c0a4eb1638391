// Stand-in for com.google.firebase.perf.network.FirebasePerfHttpClient (Firebase Performance, not rebuilt
// here): runs the request without measuring it.
package com.google.firebase.perf.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public final class FirebasePerfHttpClient {

    private FirebasePerfHttpClient() {
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
