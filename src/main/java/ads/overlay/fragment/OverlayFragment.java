package ads.overlay.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The delegate exists only after w0 has run; R0 or r0 before that would throw a
 * NullPointerException.
 */
@Deprecated
public class OverlayFragment extends Fragment {

    public FragmentDelegate delegate;

    @Override
    public void R0() {
        super.R0();
        delegate.update();
    }

    @Override
    public void r0(int requestCode, int resultCode, Intent data) {
        super.r0(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        // Each w0 call replaces the delegate, so state held by the previous one is dropped.
        delegate = new FragmentDelegate(this);
    }
}
