/*
 * Shows the mobile-barcode help page: a scrollable column of sections, with index buttons that
 * smooth-scroll the ScrollView to a chosen section. scrollToView finds the section's vertical
 * position with accumulateOffset. That method walks up from the section through its ancestors,
 * summing each view's left and top offsets until it reaches the ScrollView. onCreate fills two
 * text views with HTML that shows part of each sentence in red, and it records a screen view for
 * analytics.
 */
package valneria.viewcontroller.einvoice;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.main;

import analytics.Analytics;

import app.theme.ThemedActivity;

public class EInvoiceDescActivity extends ThemedActivity {
  @BindView(R.id.header)
  public RelativeLayout mHeader;
  @BindView(R.id.btn_index1)
  public Button mBtnIndex1;
  @BindView(R.id.btn_index2)
  public Button mBtnIndex2;
  @BindView(R.id.btn_index3)
  public Button mBtnIndex3;
  @BindView(R.id.btn_index4)
  public Button mBtnIndex4;
  @BindView(R.id.group1)
  public LinearLayout mGroup1;
  @BindView(R.id.group2)
  public LinearLayout mGroup2;
  @BindView(R.id.group3)
  public LinearLayout mGroup3;
  @BindView(R.id.text_qa)
  public TextView mTextQa;
  @BindView(R.id.group4)
  public LinearLayout mGroup4;
  @BindView(R.id.group5)
  public LinearLayout mGroup5;
  @BindView(R.id.group6)
  public LinearLayout mGroup6;
  @BindView(R.id.group7)
  public LinearLayout mGroup7;
  @BindView(R.id.container)
  public LinearLayout mContainer;
  @BindView(R.id.root)
  public LinearLayout mRoot;
  @BindView(R.id.scrollview)
  public ScrollView mScrollview;
  @BindView(R.id.groupQA)
  public LinearLayout mGroupQA;
  @BindView(R.id.text_qa1)
  public TextView mTextQA1;
  @BindView(R.id.text_title)
  public TextView mTextTitle;
  @BindView(R.id.text_pay)
  public TextView mTextPay1;

  // Sums the view's offsets up the parent chain until the given ancestor is reached
  public final void accumulateOffset(ViewGroup parent, ViewParent currentView, View view, Point offset)
  {
    // Precondition: parent must be an ancestor of view, and every step up must be a ViewGroup,
    // because the recursion stops only when it reaches parent.
    ViewGroup currentParent = (ViewGroup) currentView;

    // Each step adds the view's position inside its own parent, so the total is the position
    // inside parent. For example, a section at top 120 inside a container whose top is 40 inside
    // the ScrollView gives y = 120 + 40 = 160.
    offset.x += view.getLeft();
    offset.y += view.getTop();

    if(currentParent.equals(parent))
      return;
    accumulateOffset(parent, currentParent.getParent(), currentParent, offset);
  }

  public final void scrollToView (ScrollView scrollView, View view)
  {
    Point point = new Point();
    accumulateOffset(scrollView, view.getParent(), view, point);

    // Only the vertical offset is used; x stays 0, and the scroll is animated rather than
    // immediate.
    scrollView.smoothScrollTo(0, point.y);
  }



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView, or Android rejects the request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_einvoice_desc);
    // Binding must follow setContentView so the layout's views exist for the lookups.
    ButterKnife.bind(this);

    // Html.fromHtml turns the font tags into colored spans, so the marked phrase shows in red.
    mTextPay1.setText(Html.fromHtml("目前行動載具可整合的付款工具有：<font color='#F00000'>信用卡、金融卡、iCash、悠遊卡、一卡通、台灣智慧卡</font>…等，可說是應有盡有！"));
    mTextQA1.setText(Html.fromHtml("由於消費紀錄是從財政部獲得，因此要先等商家將發票上傳至財政部，ValneRia 才可接收到消費資訊。財政部規定店家上傳紀錄的時間是 48  小時內，因此<font color='#F00000'>記錄最慢 48 小時後就會匯入 ValneRia</font>。所以如果按下同步卻還沒看到消費紀錄，不需要太擔心～"));

    // Logs this screen under a fixed screen name.
    Analytics.logScreen(this, "手機條碼說明頁面");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @OnClick({R.id.btn_back, R.id.btn_index1, R.id.btn_index2, R.id.btn_index3, R.id.btn_index4})
  public void onViewClicked(View view) {
    // Every handled click vibrates first, the back button included, before the id switch.
    main.vibrateAsync(EInvoiceDescActivity.this);

    switch (view.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_index1:
        scrollToView(mScrollview, mGroup1);
        break;
      case R.id.btn_index2:
        scrollToView(mScrollview, mGroup2);
        break;
      case R.id.btn_index3:
        scrollToView(mScrollview, mGroup3);
        break;
      case R.id.btn_index4:
        // The fourth index button targets the Q&A group, not mGroup4.
        scrollToView(mScrollview, mGroupQA);
        break;
      // Other ids are ignored; only the five ids listed in @OnClick reach this handler.
      default:
        break;
    }
  }
}
