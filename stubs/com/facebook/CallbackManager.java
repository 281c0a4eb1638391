// Stand-in for the Facebook Android SDK's CallbackManager (Facebook login is not rebuilt here): no
// Facebook screen ever returns a result, so there is nothing to hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
