/*
 * Connects a HomeActivity to its layout: the constructor looks up each view by id under the given
 * root, stores it in the activity's fields, and attaches click listeners to five views that all
 * call the activity's onViewClicked. unbind reverses this by clearing the activity's view fields
 * and removing the listeners, and may run only once.
 */
package com.lib.valneria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses its null value to detect that bindings
   * were already cleared.
   */
  public HomeActivity target;

  /**
   * These five fields hold the clickable views so unbind can remove their listeners even after the
   * activity's own fields are cleared.
   */
  public View viewMenuTopbar;

  public View viewBtnNews;

  public View viewRlMenu;

  public View viewBtnVip;

  public View viewClBookShare;

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has the
    // wrong type, naming the field from the description string in the message.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mSlidingMenu = Utils.findRequiredViewAsType(source, R.id.sliding_menu, "field 'mSlidingMenu'", LinearLayout.class);
    target.mListviewMenu = Utils.findRequiredViewAsType(source, R.id.listview_menu, "field 'mListviewMenu'", ListView.class);
    // Views that are both a field and a click target are looked up once with findRequiredView and
    // then cast with castView, so the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.menu_topbar, "field 'mMenuTopbar' and method 'onViewClicked'");
    target.mMenuTopbar = Utils.castView(view, R.id.menu_topbar, "field 'mMenuTopbar'", ConstraintLayout.class);
    viewMenuTopbar = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the previous click has been
    // allowed to finish, so fast double taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIconMember = Utils.findRequiredViewAsType(source, R.id.icon_member, "field 'mIconMember'", ImageView.class);
    target.mIconMemberVip = Utils.findRequiredViewAsType(source, R.id.icon_menu_vip, "field 'mIconMemberVip'", ImageView.class);
    target.mTextMember = Utils.findRequiredViewAsType(source, R.id.text_member, "field 'mTextMember'", TextView.class);
    target.mIconMainMember = Utils.findRequiredViewAsType(source, R.id.icon_main_member, "field 'mIconMainMember'", ImageView.class);
    target.mIconMainVip = Utils.findRequiredViewAsType(source, R.id.icon_main_vip, "field 'mIconMainVip'", ImageView.class);
    target.mTextVipDate = Utils.findRequiredViewAsType(source, R.id.text_date_vip, "field 'mTextVipDate'", TextView.class);
    target.mIconPoint = Utils.findRequiredViewAsType(source, R.id.icon_point, "field 'mIconPoint'", ImageView.class);
    target.mTextPoint = Utils.findRequiredViewAsType(source, R.id.text_point, "field 'mTextPoint'", TextView.class);
    target.mImageLogo = Utils.findRequiredViewAsType(source, R.id.fLogo, "field 'mImageLogo'", ImageView.class);
    target.mImageMenu = Utils.findRequiredViewAsType(source, R.id.icon_main_menu, "field 'mImageMenu'", ImageView.class);
    target.mImageNews = Utils.findRequiredViewAsType(source, R.id.img_news, "field 'mImageNews'", ImageView.class);
    target.mTextNews = Utils.findRequiredViewAsType(source, R.id.text_news, "field 'mTextNews'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_news, "field 'mBtnNews' and method 'onViewClicked'");
    target.mBtnNews = Utils.castView(view, R.id.btn_news, "field 'mBtnNews'", Button.class);
    viewBtnNews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These two badges and the point line are stored as plain View, so no type check is made.
    target.mBadgeAvatar = Utils.findRequiredView(source, R.id.badge_avatar, "field 'mBadgeAvatar'");
    target.mBadgeNewsView = Utils.findRequiredView(source, R.id.badge_news, "field 'mBadgeNewsView'");
    target.mTextExpiredPoint = Utils.findRequiredViewAsType(source, R.id.text_expired_point, "field 'mTextExpiredPoint'", TextView.class);
    target.mTextExpiredDate = Utils.findRequiredViewAsType(source, R.id.text_expired_date, "field 'mTextExpiredDate'", TextView.class);
    target.mIconExpiredPoint = Utils.findRequiredViewAsType(source, R.id.icon_expired_point, "field 'mIconExpiredPoint'", ImageView.class);
    target.mPointLine = Utils.findRequiredView(source, R.id.view_point_line, "field 'mPointLine'");
    // rl_menu, btn_vip and cl_book_share are only click targets and are kept in no activity field.
    view = Utils.findRequiredView(source, R.id.rl_menu, "method 'onViewClicked'");
    viewRlMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_vip, "method 'onViewClicked'");
    viewBtnVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_book_share, "method 'onViewClicked'");
    viewClBookShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second call, or a call after clearing, throws IllegalStateException instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so a nested or later unbind call sees null.
    this.target = null;

    target.mDrawerLayout = null;
    target.mSlidingMenu = null;
    target.mListviewMenu = null;
    target.mMenuTopbar = null;
    target.mIconMember = null;
    target.mIconMemberVip = null;
    target.mTextMember = null;
    target.mIconMainMember = null;
    target.mIconMainVip = null;
    target.mTextVipDate = null;
    target.mIconPoint = null;
    target.mTextPoint = null;
    target.mImageLogo = null;
    target.mImageMenu = null;
    target.mImageNews = null;
    target.mTextNews = null;
    target.mBtnNews = null;
    target.mBadgeAvatar = null;
    target.mBadgeNewsView = null;
    target.mTextExpiredPoint = null;
    target.mTextExpiredDate = null;
    target.mIconExpiredPoint = null;
    target.mPointLine = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    viewMenuTopbar.setOnClickListener(null);
    viewMenuTopbar = null;
    viewBtnNews.setOnClickListener(null);
    viewBtnNews = null;
    viewRlMenu.setOnClickListener(null);
    viewRlMenu = null;
    viewBtnVip.setOnClickListener(null);
    viewBtnVip = null;
    viewClBookShare.setOnClickListener(null);
    viewClBookShare = null;
  }
}
