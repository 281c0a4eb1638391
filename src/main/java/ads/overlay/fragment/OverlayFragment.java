package ads.overlay.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The delegate exists only after onCreate has run; onResume or onActivityResult before that would
 * throw a NullPointerException.
 */
@Deprecated
public class OverlayFragment extends Fragment {

    public FragmentDelegate delegate;

    @Override
    public void onResume() {
        super.onResume();
        delegate.update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate call replaces the delegate, so state held by the previous one is dropped.
        delegate = new FragmentDelegate(this);
    }
}
