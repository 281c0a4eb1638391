package valneria.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.lib.valneria.R;

import app.ui.bindings.ProxyWarningBinding;
import valneria.utils.NetworkUtils;

/**
 * The offline / proxy retry overlay (layout view_web_retry) laid over a web page's content area.
 * start shows it; its retry button runs the action, which is expected to call finish and load again.
 */
public class LayoutRunner {

    public Context context;
    public ProxyWarningBinding binding;

    public LayoutRunner(Context context) {
        this.context = context;
    }

    public void start(ConstraintLayout layout, final Runnable onAction) {
        finish(layout);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_web_retry, layout, false);
        View overlay = binding.rootLayout;
        overlay.setId(R.id.layout_web_retry);
        // The proxy line is shown only when a VPN or proxy is what blocks the page.
        overlay.findViewById(R.id.tv_proxy_warning).setVisibility(NetworkUtils.isRestricted() ? View.VISIBLE : View.GONE);
        overlay.findViewById(R.id.btn_retry).setOnClickListener(v -> onAction.run());
        layout.addView(overlay, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    public void finish(ConstraintLayout layout) {
        View overlay = layout.findViewById(R.id.layout_web_retry);
        if (overlay != null) {
            layout.removeView(overlay);
        }
    }
}
