/*
 * Fills the seven @BindView fields of WebViewController from its layout, and routes its refresh
 * and back buttons to onViewClicked through debouncing listeners. The constructor runs through
 * ButterKnife.bind, and unbind reverses it by nulling the fields and removing both listeners. The
 * target reference is cleared first, so a second unbind throws.
 */
package valneria.viewcontroller;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.valneria.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewController_ViewBinding implements Unbinder {
  public WebViewController target;

  public View viewRefresh;

  public View viewBack;

  public WebViewController_ViewBinding(final WebViewController target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The refresh button is looked up once, and that view serves both as the mBtnRefresh field and
    // as the listener host. castView checks that it is a Button.
    view = Utils.findRequiredView(source, com.lib.valneria.R.id.btn_refresh, "field 'mBtnRefresh' and method 'onViewClicked'");
    target.mBtnRefresh = Utils.castView(view, com.lib.valneria.R.id.btn_refresh, "field 'mBtnRefresh'", Button.class);
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mHeader = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.header, "field 'mHeader'", RelativeLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.webView, "field 'mWebView'", WebView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.root, "field 'mRoot'", LinearLayout.class);
    target.mContentView = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.cl_content_view, "field 'mContentView'", ConstraintLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The back button has no field in the activity. It is kept only in viewBack, so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, com.lib.valneria.R.id.btn_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    WebViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding, so later
    // code in the activity must not use them.
    target.mTitle = null;
    target.mBtnRefresh = null;
    target.mHeader = null;
    target.mWebView = null;
    target.mRoot = null;
    target.mContentView = null;
    target.mProgressBar = null;

    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
