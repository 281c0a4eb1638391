/*
 * Binds a NewsWebActivity's views from a source view. The constructor looks up each required view
 * by id and stores it in the activity's fields. It also gives the refresh and back buttons
 * debounced click listeners that both call the activity's onViewClicked. Those two views are also
 * kept here so that unbind can later detach their listeners. unbind then nulls the activity's view
 * fields.
 */
package valneria.viewcontroller;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.valneria.R;
import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewsWebActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null and relies on that to reject a second
   * call.
   */
  public NewsWebActivity target;

  public View viewBtnRefresh;

  public View viewBtnBack;

  public NewsWebActivity_ViewBinding(final NewsWebActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The refresh button is both a field and a click target, so it is found once as a plain View
    // and then cast, instead of using findRequiredViewAsType.
    view = Utils.findRequiredView(source, com.lib.valneria.R.id.btn_refresh, "field 'mBtnRefresh' and method 'onViewClicked'");
    target.mBtnRefresh = Utils.castView(view, com.lib.valneria.R.id.btn_refresh, "field 'mBtnRefresh'", Button.class);
    viewBtnRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mHeader = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.header, "field 'mHeader'", RelativeLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.webView, "field 'mWebView'", WebView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.root, "field 'mRoot'", LinearLayout.class);
    target.mContentView = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.cl_content_view, "field 'mContentView'", ConstraintLayout.class);
    // The back button has no activity field, only click handling, so viewBtnBack is the only
    // reference unbind can use to remove its listener.
    view = Utils.findRequiredView(source, com.lib.valneria.R.id.btn_back, "method 'onViewClicked'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    NewsWebActivity target = this.target;
    // Without this check, a second unbind would call setOnClickListener on view references already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mBtnRefresh = null;
    target.mHeader = null;
    target.mWebView = null;
    target.mRoot = null;
    target.mContentView = null;

    viewBtnRefresh.setOnClickListener(null);
    viewBtnRefresh = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
