// Stand-in for Firebase Dynamic Links (a Google service, not rebuilt): it reads the deep link from the
// opened URI itself, the long-link form https://<domain>/?link=<encoded deep link>; any other URI is
// its own deep link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String link = data.getQueryParameter("link");
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
