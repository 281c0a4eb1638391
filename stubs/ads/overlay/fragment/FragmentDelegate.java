// Stand-in for the overlay fragment's delegate of the Google Mobile Ads SDK (play-services-ads, not
// on Maven Central), under the name the bundled SDK copies give it
// (ads.overlay.fragment.FragmentDelegate). No ad overlay exists here, so it has nothing to update
// and no result to handle.
package ads.overlay.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class FragmentDelegate {

    public FragmentDelegate(Fragment fragment) {
    }

    public void update() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
