/*
 * Home screen of the app: a two-page ViewPager (ledger list on page 0, calendar on page 1) beside
 * a sliding drawer menu, plus header views for points, member avatar, VIP state and news. onCreate
 * registers the activity on the bus and counts launches, then builds the pager, bindings and
 * badges and registers the achievement receiver, before starting cloud sync and the VIP load.
 * onStart and onResume then refresh theme, points, avatar, VIP marks and news badges, run backup,
 * update and review checks, and act on widget, push and dynamic-link intents. Results from child
 * screens come back through onActivityResult by request code, and asynchronous cloud callbacks
 * reach page 0 through forEachHomeFragment. The static sessionValid flag is shared state: onCreate
 * sets it, and onStart closes the screen when it is false.
 */
package com.lib.valneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import adapters.SlidingMenuAdapter;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import app.ui.bindings.ActivityHomeBinding;
import app.feature.AppLockHelper;
import app.feature.CycleRecords;
import app.feature.InAppReviewHelper;
import app.feature.LanguageCheck;
import app.feature.LocationUrls;
import app.feature.PermissionHelper;
import app.feature.VipGate;
import app.settings.Servers;
import app.calendar.CalendarFragment;
import app.theme.BaseLockActivity;
import app.theme.BaseTheme;
import app.theme.ThemeManager;
import app.update.HamiPassVerifier;
import app.update.UpdateChecker;

import valneria.config.event.LifeCycleEvent;
import valneria.helper.ActivityHelper;
import valneria.helper.AppHelper;
import valneria.helper.DynamicLinkManager;
import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DBMethod;
import valneria.helper.einvoice.EInvoiceHelper;
import valneria.model.DataExpandModel;
import valneria.service.RemindService;
import privacy.PrivacyDialogHelper;
import valneria.utils.BitmapUtils;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.LogUtils;
import valneria.utils.Logger;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.AchieveStoreActivity;
import valneria.viewcontroller.CycleActivity;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.FamilyBookActivity;
import valneria.viewcontroller.InAppDescActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.NewsWebActivity;
import valneria.viewcontroller.SettingActivity;
import valneria.viewcontroller.WebViewController;
import valneria.viewcontroller.einvoice.EInvoiceBarcodeActivity;
import valneria.viewcontroller.einvoice.EInvoiceNavigationActivity;
import valneria.viewcontroller.fragment.HomeFragment;

import api.CloudRepository;

import bus.RxBus;
import bus.RxBusProvider;
import bus.Subscribe;

import analytics.Analytics;

import callback.BackupCallback;

import valneria.helper.database.DatabaseHelper;

import app.push.PushHelper;

import transform.CircleTransform;

import io.reactivex.functions.Consumer;

import receiver.AchievementReceiver;

import badge.BadgeAttacher;

import helper.BadgeAdapterHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseLockActivity
{
    /**
     * Set to true in onCreate; onStart checks it first and finishes at once when it is false, so
     * any code that clears it makes the next start close this screen.
     */
    static public boolean sessionValid = true;//主頁面活著的時候判定
    /**
     * Boxed and null until the first onCreate; it then holds the launch count after this launch
     * has been added, the same value written back under "keyProdTimes".
     */
    static public Integer launchCount;

    /**
     * ButterKnife fills these views in onCreate, right after the content view is set; before
     * ButterKnife.bind they are all null.
     */
    @BindView(R.id.rl_menu) public ImageView mImageMenu;
    @BindView(R.id.btn_news) public Button mBtnNews;
    @BindView(R.id.iv_logo) public ImageView mImageLogo;
    @BindView(R.id.menu_topbar) public ConstraintLayout mMenuTopbar;
    @BindView(R.id.sliding_menu) public LinearLayout mSlidingMenu;
    @BindView(R.id.iv_news) public ImageView mImageNews;
    @BindView(R.id.icon_main_member) public ImageView mIconMainMember;
    @BindView(R.id.icon_member) public ImageView mIconMember;
    @BindView(R.id.icon_main_vip) public ImageView mIconMainVip;
    @BindView(R.id.icon_member_vip) public ImageView mIconMemberVip;
    @BindView(R.id.icon_point) public ImageView mIconPoint;
    @BindView(R.id.tv_point) public TextView mTextPoint;
    @BindView(R.id.tv_member) public TextView mTextMember;
    @BindView(R.id.tv_news) public TextView mTextNews;
    @BindView(R.id.tv_vip_date) public TextView mTextVipDate;
    @BindView(R.id.tv_expired_point) public TextView mTextExpiredPoint;
    @BindView(R.id.tv_expired_date) public TextView mTextExpiredDate;
    @BindView(R.id.iv_expired_point) public ImageView mIconExpiredPoint;
    @BindView(R.id.menu_line) public View mPointLine;

    //Drawer
    @BindView(R.id.lv_menu) public ListView mListviewMenu;
    @BindView(R.id.drawer_layout) public DrawerLayout mDrawerLayout;

    /**
     * These two groups are the anchors for the badges built in initBadgeViews: avatar at list
     * index 0, news at index 1.
     */
    @BindView(R.id.group_news) public View mBadgeNewsView;//新聞
    @BindView(R.id.group_avatar) public View mBadgeAvatar;//頭像
    /**
     * Order is fixed by initBadgeViews: index 0 is the avatar badge and index 1 the news badge,
     * and onResume addresses them by those indexes. It stays null until initBadgeViews runs, and
     * onResume checks for that.
     */
    public List<BadgeAttacher> badgeAttachers;

    /**
     * Created and registered in onCreate; onDestroy unregisters it only when it is not null.
     */
    public AchievementReceiver achievementReceiver;
    /**
     * Built in initViewPager; updateVipIcons calls it without a null check, so initViewPager must
     * run before any VIP UI update.
     */
    public SlidingMenuAdapter menuAdapter = null;
    /**
     * Always holds exactly two pages, HomeFragment then CalendarFragment; casts elsewhere in this
     * class rely on that order.
     */
    public HomePagerAdapter pagerAdapter;
    public ViewPager pager;
    /**
     * -1 means no saved instance state supplied a value; any other value makes initViewPager take
     * its restore branch.
     */
    public int viewPagerId = -1;
    /**
     * Index into the restore file list chosen in the dialog, or -1 when nothing is picked;
     * restoreDatabase resets it each time the dialog is built.
     */
    public int selectedRestoreIndex = -1;//還原所選項目
    public DatabaseHelper dbHelper;
    /**
     * Lets the calendar screen view be logged only on the first selection of page 1 in this
     * activity instance.
     */
    public boolean firstVisit = true;//月曆頁面統計記錄用
    /**
     * When bus registration fails, the START lifecycle event never reaches onEvent, so onStart
     * calls syncCloudData itself when this is set.
     */
    public boolean rxBusFailed = false;//RxBus是否失敗
    //Binding
    public ActivityHomeBinding binding;
    /**
     * Set on the binding in initBindingHelper and again after every activity result.
     */
    public BadgeAdapterHelper badgeAdapterHelper;
    //RxBus
    public RxBus busHelper;

    /******************************************************
                      生命週期 - initLifeCycle
    ******************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The window feature must be requested before the content view is set, and ButterKnife can
        // bind only after the layout is inflated, so these three steps keep this order.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        ButterKnife.bind(this);

        //向APP註冊RxBusHelper
        try {
            // A failure here is logged and flagged, not rethrown, so the screen still opens;
            // rxBusFailed makes onStart do the cloud sync that the START event would have started.
            busHelper = RxBusProvider.get();
            busHelper.register(this);
        } catch (Exception e) {
            rxBusFailed = true;
            Analytics.logEvent(this, "錯誤! Activity無法載入RxBus");
            e.printStackTrace();
        }

        findViewById(R.id.body).post(() -> {});

        Analytics.logEvent(this,"開啟APP-主頁面");
        Analytics.logScreen(this,"主畫面");
        // The idle counter is reset and this activity is recorded as the current one before any
        // other start-up work.
        main.idleTime = 0;
        sessionValid = true;
        main.setCurrentActivity(this);
        dbHelper = new DatabaseHelper(this);
        //讀取：電子發票會員狀態
        PrefUtils.getInt(this, "keyEinvAccount", 0);
        //記錄APP開啟次數
        launchCount = PrefUtils.getInt(this, "keyProdTimes", 0);
        // Pre-increment stores the count including this launch: a stored 4 becomes 5, is saved,
        // and is left in launchCount; on a first install the default 0 becomes 1.
        PrefUtils.putInt(this, "keyProdTimes", ++launchCount);

        //若已有暫存資料，從暫存檔案還原 Activity狀態
        if (savedInstanceState != null) {
            // Only whether this differs from -1 matters; initViewPager reads it to decide how the
            // pager's view id is set.
            viewPagerId = savedInstanceState.getInt("viewpagerid", -1);
        }

        //隱私權視窗(僅第1次使用)
        showPrivacyIfFirstUse();
        // The locale is applied again in onResume, so later language changes also take effect when
        // the screen returns.
        main.setLocale(this, main.languageCode);
        //開始處理其他訊息
        initViewPager();
        // By now initViewPager has created pagerAdapter and menuAdapter; the sync, VIP and badge
        // work below and in onResume depend on both existing.
        initBindingHelper();
        // initBadgeViews must run before onResume, which writes badge counts into badgeAttachers
        // by index.
        initBadgeViews();
        //成就廣播
        achievementReceiver = new AchievementReceiver(this);
        // The receiver gets only broadcasts with this single action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lib.valneria.ACHIEVEMENT");
        // From API 34 a receiver registered at run time must say whether other apps may reach it.
        ContextCompat.registerReceiver(this, achievementReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //拓展版隱私權提示
        checkPrivacyAgreement();
        //開啟密碼鎖功能
        AppLockHelper.prepare();
        // Settings are loaded after the lock is prepared and before the cloud sync and VIP calls
        // that follow.
        main.loadSettings(this);
        //載入電子發票標籤
        EInvoiceHelper.resetSyncing();
        //雲端同步
        syncCloudData();
        //應用程式入口
        AppHelper.onAppStart(this);
        //檢查使用者VIP身分
        loadVipStatus();
    }

    @Override
    public void onDestroy()
    {
        // After super.onDestroy the widget is refreshed, reminders are rescheduled or cancelled,
        // the receiver and bus are released, and the process may be ended; the exit step stays
        // last so the cleanup runs first.
        super.onDestroy();

        //更新Widget
        try {
            // A failure to start the widget update service is printed and ignored so the rest of
            // teardown still runs.
            startService(new Intent(this, Widget2.UpdateService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //重啟提醒功能
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Only below API 28 does teardown touch the reminder alarm: with "keyNotify" on it
            // starts the service and schedules the alarm, otherwise it cancels the alarm; on newer
            // versions this block is skipped.
            if (PrefUtils.getBoolean(this, "keyNotify", false)) {
                try {
                    startService(new Intent(this, RemindService.class));
                    new RemindService();
                    RemindService.scheduleAlarm(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                new RemindService();
                RemindService.cancelAlarm(HomeActivity.this);
            }
        }
        //反註冊广播接收器
        if (achievementReceiver != null) {
            // Pairs with the registration in onCreate.
            unregisterReceiver(achievementReceiver);
        }
        //移除已經訂閱的物件
        try { busHelper.unregister(this); }
        catch (Exception ex) { ex.printStackTrace(); }
        //結束APP
        if (main.killEnabled) {
            // System.exit(0) ends the whole process when killEnabled is set; the receiver and bus
            // cleanup above has already run by then.
            System.exit(0);
        }
    }

    @Subscribe
    public void onEvent(LifeCycleEvent event)
    {
        // Bus events that arrive while the activity is finishing, or a null event, are dropped.
        if (isFinishing()) return;
        if (event == null) return;

        try {
            switch (event) {
                // START resets page 0 to today and reloads it, then runs the full cloud sync;
                // RESUME_IDLE only re-checks the privacy notice. Any other event value does
                // nothing, and exceptions are printed so the bus delivery is not broken.
                case START:
                    refreshAllFragments();
                    //雲端同步
                    syncCloudData();
                    break;
                case RESUME_IDLE:
                    checkPrivacyAgreement();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /******************************************************
                   主流程運作(Activity) - initActivity
    ******************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With backExit set, any Back key event, repeated or not, finishes the activity at once
        // and skips the drawer and page handling below.
        if (main.backExit) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {
                finish();
                return true;
            }
        }
        // Only the first, unrepeated Back press is handled here; held-key repeats and other keys
        // go to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // 返回鍵
            if (pager.getCurrentItem() == 0) {
                // On page 0 an open drawer is closed first; on page 1 Back returns to page 0
                // instead of leaving.
                if (mDrawerLayout.isDrawerOpen(Gravity.START))
                {
                    closeDrawer();
                } else {
                    // While PrefUtils.isExitConfirmed() is false, Back on page 0 with the drawer
                    // closed only shows the exit hint and the activity stays open.
                    if (!PrefUtils.isExitConfirmed()) {
                        PrefUtils.showToast(this, getString(R.string.msg_click_exit));
                    } else {
                        finish();
                    }
                }
            } else {
                pager.setCurrentItem(0);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 其他頁面回到主畫面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 9999 records first use as done whatever the result code; 9002, used by every
        // login launch here, is ignored, so a flow that sent the user to log in does not resume
        // afterwards.
        if (requestCode == 9999) {
            PrefUtils.putInt(this, "Pref_FirstUse", 1);
        } else if (requestCode == 9002) {
            //Do nothing
        } else if (resultCode == Activity.RESULT_OK) {
            //From Barcode
            if (requestCode == 20001) {
                // A successful return from the barcode screens (request 20001) reports the
                // achievement and opens the scanner again, so each OK result starts another scan
                // and only a non-OK return ends the loop.
                ActivityHelper.reportAchievement(this, "6EMR");
                openBarcodeScanner();
            } else {
                // Any other OK result reloads VIP status and is passed on to both pages.
                loadVipStatus();
                // The casts assume page 0 is HomeFragment and page 1 is CalendarFragment, the
                // order HomePagerAdapter builds.
                HomeFragment mainFragment = (HomeFragment) pagerAdapter.getItem(0);
                mainFragment.handleActivityResult(requestCode, resultCode, data);
                CalendarFragment calendarFragment = (CalendarFragment) pagerAdapter.getItem(1);
                calendarFragment.handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 700) {
            // Request 700 reaches this switch only when the result is not RESULT_OK, since an OK
            // result is taken by the branch above; the custom codes 711–713 are not RESULT_OK, so
            // they land here.
            switch(resultCode)
            {
                case 711://開啟記帳頁面
                    // Opens the expense screen in mode 1 under request 1001; an OK result from it
                    // later goes through the fragment branch above.
                    Intent intent = new Intent();
                    intent.setClass(this, ExpenseManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("modeType", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1001);
                    break;
                case 712://開啟條碼掃描
                    openBarcodeScanner();
                    break;
                case 713://開啟記帳頁面(掃描QR Code)
                    // Same launch as code 711, with the extra flag that asks the expense screen to
                    // start in QR-code scan mode.
                    Intent intent2 = new Intent();
                    intent2.setClass(this, ExpenseManagerActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("modeType", 1);
                    bundle2.putBoolean("modeQRCodeScan", true);
                    intent2.putExtras(bundle2);
                    startActivityForResult(intent2, 1001);
                    break;
            }
        }
        // Whichever branch ran, the badge helper is set on the binding again before the result
        // goes to super.
        binding.setBadgeHelper(badgeAdapterHelper);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // getIntent() is not replaced here, so the new intent is passed straight to the push and
        // dynamic-link handlers; onResume still sees the previous intent.
        super.onNewIntent(intent);
        //處理Deeplink
        PushHelper.handleIntent(this, intent);
        handleDynamicLink(intent);
        // A barcode-widget tap while home is open (singleTask) comes here, not through onStart.
        if (intent.getIntExtra("isBarcodeWidget", 0) > 0) openBarcodeScanner();
    }

    @Override
    public void onResume()
    {
        // Runs on every return to the screen: theme, pending or intent dynamic links, locale,
        // points, avatar, VIP marks, news visibility and badge counts.
        super.onResume();
        //主題色
        applyThemeColors();
        //Deeplink處理
        handleDynamicLink(getIntent());
        // handleDynamicLink runs here on each resume, but it removes the extra after first use, so
        // the same intent does not run its link twice.
        main.setLocale(this, main.languageCode);
        //點數系統
        int pointSource;
        // Points are fetched only when LanguageCheck is enabled and the user is logged in; the
        // fetch is asynchronous and fills the labels later in onPointsLoaded, while the six point
        // views are shown or hidden together right away.
        if (LanguageCheck.isEnabled() && CWCloudManager.isLoggedIn(this)) {
            CloudRepository.getInstance().loadPoints(
                    result -> onPointsLoaded(result)
            );
            pointSource = 1;
        } else {
            pointSource = 0;
        }
        //顯示點數
        mIconPoint.setVisibility((pointSource != 0) ? View.VISIBLE : View.GONE);
        mTextPoint.setVisibility((pointSource != 0) ? View.VISIBLE : View.GONE);
        mTextExpiredPoint.setVisibility((pointSource != 0) ? View.VISIBLE : View.GONE);
        mTextExpiredDate.setVisibility((pointSource != 0) ? View.VISIBLE : View.GONE);
        mPointLine.setVisibility((pointSource != 0) ? View.VISIBLE : View.GONE);
        mIconExpiredPoint.setVisibility((pointSource != 0) ? View.VISIBLE : View.GONE);
        //更新會員資訊
        refreshMemberAvatar();
        //更新VIP標籤
        updateVipUi();

        //依設定隱藏新聞
        mImageNews.setVisibility((main.hideNews) ? View.GONE : View.VISIBLE);
        // The news icon, label and button follow hideNews, and the news badge group is shown
        // exactly when news is not hidden.
        mTextNews.setVisibility((main.hideNews) ? View.GONE : View.VISIBLE);
        mBtnNews.setVisibility((main.hideNews) ? View.GONE : View.VISIBLE);
        mBadgeNewsView.setVisibility((!main.hideNews) ? View.VISIBLE : View.GONE);
        ActivityHelper.checkAll(this);
        //更新通知標籤
        if (badgeAttachers != null) {
            //更新頭像標籤
            if (LanguageCheck.isEnabled()) {
                // The avatar badge count is updated only when LanguageCheck is enabled; otherwise
                // it keeps its earlier count.
                badgeAttachers.get(0).setCount(NewBadgeManager.getLeftMenuCount(this));
            }
            //更新新聞標籤
            if (main.hideNews) {
                // With news hidden the news badge count is forced to 0; otherwise it shows the
                // unread news count.
                badgeAttachers.get(1).setCount(0);
            } else { badgeAttachers.get(1).setCount(NewBadgeManager.getUnreadCount(this, NewBadgeManager.NewBadgeMode.News)); }
        }
    }

    /**
     * 更新點數顯示
     */
    private void onPointsLoaded(Boolean result)
            throws Exception
    {
        // The result flag is not checked; the three labels are re-read from CWCloudManager whether
        // or not the load reported success.
        mTextPoint.setText(main.formatThousands(String.valueOf(CWCloudManager.getPoint(this))));
        mTextExpiredPoint.setText(main.formatThousands(String.valueOf(CWCloudManager.getExpiredPoint(this))));
        mTextExpiredDate.setText(CWCloudManager.getExpiryText(this));
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A cleared session flag closes the screen before any start work runs.
        if (!sessionValid) {
            finish();
            return;
        }

        //記錄主頁面活著
        main.setCurrentActivity(this);
        //Hami狗檢查
        new HamiPassVerifier().startVerification(this);
        //自動備份雲端
        autoBackupCloud();
        // 可以自動更新時檢查  (非第1次使用時)
        if (PrefUtils.getInt(this, "Pref_FirstUse", 0) != 0) {
            // The update check runs only after the first-use flag is non-zero, which the privacy
            // agreement or request 9999 sets.
            new UpdateChecker().initialize(this);
        }
        //每10次檢查APP評價
        try {
            // The counter grows by one on each start and triggers checkReview when it is a
            // multiple of 10: a stored 9 becomes 10 and triggers it, 11 through 19 do not, 20
            // does. requestReview is called on every start either way.
            int recheck = 10;
            int appReview = PrefUtils.getInt(this, "Pref_Ex_Remind", 0);
            appReview++;
            PrefUtils.putInt(this, "Pref_Ex_Remind", appReview);
            if (appReview % recheck == 0) {
                new UpdateChecker().checkReview(this);
            }
            new InAppReviewHelper().requestReview(this);
        } catch (Exception ex) {
            // Any failure in the review steps is printed and the rest of onStart continues.
            ex.printStackTrace();
        }
        //Deeplink處理
        Intent intent = getIntent();
        if (intent != null) {
            // A widget launch carries "isBarcodeWidget" above 0 and opens the scanner; any other
            // intent goes to the push handler.
            int isBarcodeWidget = intent.getIntExtra("isBarcodeWidget", 0);
            if (isBarcodeWidget > 0) {//來自Widget的請求
                // After the intent is cleared, getIntent() returns null, which handleDynamicLink
                // accepts by returning early.
                setIntent(null);//避免App重新醒來時，重復開啟
                openBarcodeScanner();
            } else {
                // This branch does not clear the intent, so the push handler receives the same
                // launch intent on each start.
                PushHelper.handleIntent(this, intent);
            }
        }

        //完成後刷新記帳資料
        try {
            // After due recurring entries are checked, the callback reloads both pages; a thrown
            // exception is printed and onStart continues.
            CycleRecords.checkCycleDues(this, () -> refreshFragments());
        } catch (Exception e) { e.printStackTrace(); }
        //檢查是否要同步雲端(如果RxBus失敗)
        if (rxBusFailed == true) syncCloudData();
    }

    /**
     *  抽屜 - 關閉
     */
    public void closeDrawer() {
        // closeDrawers closes every open drawer, while openDrawer opens only the start-side one.
        mDrawerLayout.closeDrawers();
    }

    /**
     *  抽屜 - 開啟
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * 觸發條碼掃描設備
     */
    public void openBarcodeScanner()
    {
        new EInvoiceHelper(this);

        // With a bound barcode the barcode screen opens; otherwise the setup navigation screen
        // does. Both use request 20001, so an OK return from either goes through the scan loop in
        // onActivityResult.
        if (EInvoiceHelper.isBarcodeBound(this)) {
            Intent intent = new Intent();
            intent.setClass(this, EInvoiceBarcodeActivity.class);
            startActivityForResult(intent, 20001);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, EInvoiceNavigationActivity.class);
            startActivityForResult(intent, 20001);
        }
    }

    /**
     * Dynamic link處理，如從APP外網居打開到APP內
     * @param intent
     */
    public final void handleDynamicLink(Intent intent)
    {
        // A pending dynamic link takes priority: it is handled when the member is logged in and
        // dropped otherwise, and in both cases the intent is not read on this call.
        if (DynamicLinkManager.getInstance().hasPending()) {
            if (MemberHelper.isLoggedIn()) {
                DynamicLinkManager.getInstance().handlePending(this);
            } else {
                DynamicLinkManager.getInstance().setPending(false);
            }
            return;
        }

        // No intent, or no "dynamic_link" extra, ends the call without any action.
        if (intent == null) return;
        String dynamic_link = intent.getStringExtra("dynamic_link");
        if (PrefUtils.isEmpty(dynamic_link)) return;
        // The extra is removed before handling so a later resume with the same intent does not run
        // the link again.
        intent.removeExtra("dynamic_link");

        DynamicLinkManager.getInstance().handle(this, dynamic_link);
    }

    public void initViewPager()
    {
        pager = findViewById(R.id.viewpager);

        // When saved state supplied an id, the pager gets the fixed id below; otherwise the
        // layout's own id is recorded in viewPagerId.
        if (viewPagerId != -1) {
            pager.setId(2746);
        } else {
            viewPagerId = pager.getId();
        }

        pager.setCurrentItem(0);

        // The adapter uses the support FragmentManager, so fragments that are restored after
        // recreation are reused; see instantiateItem.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Page 1 is the calendar; only its first selection in this instance logs the
                // screen.
                if (i == 1 && firstVisit) {
                    Analytics.logScreen(HomeActivity.this, "月曆圖頁面");
                    firstVisit = false;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //攔截選單的觸控事件
        mSlidingMenu.setOnTouchListener((v, event) -> true);
        //ListView - 選單
        menuAdapter = new SlidingMenuAdapter(this);
        // Drawer item taps go to menuItemClickListener, which maps the row position to a menu
        // action.
        mListviewMenu.setAdapter(menuAdapter);
        mListviewMenu.setOnItemClickListener(menuItemClickListener);
    }

    /**
     * Serves two fixed pages: the ledger page at index 0 and the calendar at index 1.
     */
    public class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {
        public ArrayList<Fragment> fragments;
        public HomePagerAdapter(FragmentManager fm)
        {
            super(fm);
            if (fragments != null) {
                fragments.clear();
            }
            // New fragment instances are created here, but after a recreation the FragmentManager
            // may attach restored ones instead; instantiateItem swaps those into the list.
            fragments = new ArrayList<>();
            fragments.add(new HomeFragment());//主畫面 - 記帳功能
            fragments.add(new CalendarFragment());//主畫面 - 月曆
        }

        @Override
        public Fragment getItem(int i)
        {
            // Valid only for 0 and 1; other indexes throw IndexOutOfBoundsException from the list.
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The fragment the FragmentManager actually attached replaces the list entry, so later
            // getItem calls return the live fragment and not an unattached copy.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

    }

    /**
     *   備份DB副本
     */
    public final void backupDatabase(String fileName)
    {
        // Writes a copy named databaseName + "_" + fileName + ".iDB"; with fileName "A" that is
        // "<databaseName>_A.iDB".
        new DBMethod(dbHelper).backup(
            HomeActivity.this,
            DatabaseHelper.databaseName + "_" + fileName + ".iDB");
    }

    /**
     *  還原DB副本至目前DB(sdcard/valneria/backup)
     */
    public final void restoreDatabase()
    {
        // listFiles returns null when the folder is missing or not a directory; that case, or an
        // empty folder, shows the no-backup toast instead of a dialog.
        File[] files = new File(PrefUtils.getStoragePath() + "/valneria/backup").listFiles();
        List<String> itemsList = new ArrayList<>();

        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Only files whose extension matches ".iDB" or ".sdb" (compared with the leading
                // dot, ignoring case) are listed; if none match, the dialog opens with an empty
                // list.
                String extension = PrefUtils.getExtension(files[i].getName());
                if (extension.equalsIgnoreCase(".iDB")
                        || extension.equalsIgnoreCase(".sdb")) {
                    itemsList.add(files[i].getName());
                }
            }
            final CharSequence[] items = itemsList.toArray(new String[itemsList.size()]);
            // Reset so an earlier choice cannot carry into this dialog.
            selectedRestoreIndex = -1;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Tapping a row only records its index; nothing is restored until OK is pressed.
            builder.setSingleChoiceItems(items, -1, (dialog, which) -> onRestoreFileSelected(dialog, which));
            builder.setTitle(getResources().getString(R.string.main_restore));
            builder.setPositiveButton("OK", (dialog, which) -> onRestoreConfirmed(itemsList, dialog, which));
            builder.setNegativeButton("Cancel", (dialog, which) -> onRestoreCancelled(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            main.showToast(this, getResources().getString(R.string.main_sdbnoexist), true);
        }
    }
    /**
     * which is the row position, which matches the index in itemsList because both lists share one
     * order.
     */
    private void onRestoreFileSelected(DialogInterface dialog, int which) { selectedRestoreIndex = which; }
    private void onRestoreConfirmed(List<String> filenames, DialogInterface dialog, int which)
    {
        // OK with no row picked shows the same no-backup toast and restores nothing.
        if (selectedRestoreIndex >= 0) {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(HomeActivity.this);
            }
            // The pages reload only when restore reports success; a failed restore leaves the
            // display unchanged.
            if (new DBMethod(dbHelper).restore(
                HomeActivity.this,
                filenames.get(selectedRestoreIndex))) {
                refreshFragments();
            }
        } else {
            main.showToast(HomeActivity.this, getResources().getString(R.string.main_sdbnoexist), true);
        }
    }
    public static void onRestoreCancelled(DialogInterface dialog, int which)
    {
        // Cancel only closes the dialog; selectedRestoreIndex keeps its value until the next
        // restoreDatabase call resets it.
        dialog.cancel();
    }

    /**
     *   從雲端還原，完成後刷新記帳資料
     */
    public final void restoreCloudBackup()
    {
        // On success both pages reload; failures are ignored without a message.
        new CWCloudManager(this).showAccountDialog(this, new BackupCallback()
        {
            @Override
            public void onSuccess(String message) {
                HomeActivity.this.refreshFragments();
            }

            @Override
            public void onFailure(String error) {}
        });
    }

    /**
     *   自動備份至雲端
     */
    public final void autoBackupCloud()
    {
        // Runs only when auto backup is enabled; autoBackupIfDue decides whether a backup is due,
        // and the listener only logs the outcome.
        if (PrefUtils.isAutoBackupEnabled(this)) {//已開啟自動備份
            CWCloudManager backup = new CWCloudManager(this);
            backup.setListener(new BackupCallback()
            {
                @Override
                public void onSuccess(String message) {
                    Analytics.logEvent(HomeActivity.this, "自動雲端備份成功");
                }

                @Override
                public void onFailure(String error) {
                    Analytics.logEvent(HomeActivity.this, "自動雲端備份失敗");
                }
            });
            backup.autoBackupIfDue(this);
        }
    }

    /**
     *  匯出Excel(xml)
     */
    public final void exportExcelXml(String fileName)
    {
        // Export is allowed for the extended package, for VIP members, or after a recent
        // verification; otherwise a VIP dialog (LanguageCheck enabled) or a purchase dialog is
        // shown and nothing is exported.
        if (!UpdateChecker.isExPackage(this) && !MemberHelper.isVip() && !HamiPassVerifier.isVerifiedRecently(this)) {
            if (LanguageCheck.isEnabled()) {
                MemberHelper.createVipDialog(this, null).show();
            } else { UpdateChecker.showBuyDialog(this, 1); }
        } else {
            // The file is named databaseName + "_XML_" + fileName + ".xml".
            new DBMethod().exportXml(
                HomeActivity.this,
                DatabaseHelper.databaseName + "_XML_" + fileName + ".xml",
                null, null);
        }
    }

    /**
     *  匯出CSV
     */
    public final void exportCsv(String fileName)
    {
        // Same access gate as exportExcelXml; only the output format and file name differ.
        if (!UpdateChecker.isExPackage(this) && !MemberHelper.isVip() && !HamiPassVerifier.isVerifiedRecently(this)) {
            if (LanguageCheck.isEnabled()) {
                MemberHelper.createVipDialog(this, null).show();
            } else { UpdateChecker.showBuyDialog(this, 1); }
        } else {
            // The file is named databaseName + "_CSV_" + fileName + ".csv".
            new DBMethod().exportCsv(
                    HomeActivity.this,
                    DatabaseHelper.databaseName + "_CSV_" + fileName + ".csv",
                    null, null);
        }
    }

    /******************************************************
               背景資料同步 - Background Synchronizing
     ******************************************************/

    /**
     * 背景自動同步電子條碼
     */
    public final void startEInvoiceSync()
    {
        // Runs only with a bound barcode; the sync result is handled in onPhoneSyncResult.
        if (EInvoiceHelper.isBarcodeBound(this)) {
            Analytics.logEvent(this, "手機條碼-準備自動同步");
            new EInvoiceHelper(this)
                    .startSync(this, EInvoiceHelper.EInvoiceDateRangeMode.Normal, true, (success, errorMsg) -> onPhoneSyncResult(success, errorMsg));
        }
    }

    private void onPhoneSyncResult(boolean success, String errorMsg)
    {
        // The syncing flag is reset first on every outcome, so the next syncCloudData can start
        // another run past its isSyncing check.
        EInvoiceHelper.resetSyncing();
        if (success) {
            Analytics.logEvent(this, "手機條碼-自動同步成功");
            ActivityHelper.reportAchievement(this, "CRCM");
            //更新介面
            //重新讀取資料
            if (!HomeActivity.this.isFinishing()) {
                // The page reload is posted to the UI thread, so fragment views are touched there
                // whichever thread delivers the callback, and it is skipped once the activity is
                // finishing.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.this.refreshFragments();
                    }
                });
            }
        }else if (errorMsg != null) {
            Analytics.logEvent(this, "手機條碼-" + errorMsg);
        } else {
            Analytics.logEvent(this, "手機條碼-自動同步失敗");
        }
    }

    /**
     * 從雲端同步資料
     */
    public final synchronized void syncCloudData()
    {
        //確認網路狀態
        if (!NetworkUtils.isNetworkAvailable()) return;
        //自動同步手機條碼
        try {
            // syncCloudData is synchronized, so calls from onCreate, the START event and the
            // onStart fallback run one at a time; with no network it has already returned, and
            // none of the loads below start. Barcode sync starts only when the preference is on
            // and no sync is running.
            if (PrefUtils.getBoolean(this, "Pref_AutoSyncBarcode", false)) {
                if (!EInvoiceHelper.isSyncing()) {
                    startEInvoiceSync();
                }
            }
        } catch (Exception exc) {
            // A failure here is printed and the content loads below still run.
            exc.printStackTrace();
        }

        //同步(成就)
        CloudRepository.getInstance().loadNewContent(
            result -> logNewBadgeFetch(result)
        );
        // The home ad, broadcast and, for non-VIP members only, list and toast ads load only when
        // LanguageCheck is enabled; each callback refreshes one part of page 0 through
        // forEachHomeFragment.
        if (LanguageCheck.isEnabled()) {
            CloudRepository.getInstance().loadHomeAd(
                    result -> refreshHomeFragmentsOnEvent(result)
            );
            CloudRepository.getInstance().loadBroadcast(
                    result -> refreshHomeFragmentsTop(result)
            );

            // VIP state is read when the sync is called, so a member who becomes VIP later still
            // gets these ad loads until the next sync.
            if (!MemberHelper.isVip()) {
                CloudRepository.getInstance().loadListAd(
                        result -> refreshHomeFragmentsOnLoad(result)
                );
            }
            if (!MemberHelper.isVip()) {
                CloudRepository.getInstance().loadToastAd(
                        result -> refreshHomeFragmentsOnSync(result)
                );
            }
        }
        //處理待處理的Deeplink
        PushHelper.processPending();
    }

    /**
     * 刷新主畫面VIP標示
     */
    public final void updateVipUi()
    {
        // Posted to the UI thread because it is called from asynchronous callbacks as well as from
        // onResume.
        runOnUiThread(() -> updateVipIcons());
    }
    private void updateVipIcons()
    {
        // For VIP members both VIP icons show, and the expiry date shows only when the stored date
        // is not empty.
        if (MemberHelper.isVip()) {
            mIconMainVip.setVisibility(View.VISIBLE);
            mIconMemberVip.setVisibility(View.VISIBLE);
            //顯示VIP到期日
            String vipDate = MemberHelper.getExpireDate(this, MemberHelper.MemberPermissionMode.MAGAZINE);
            if (!PrefUtils.isEmpty(vipDate)) {
                mTextVipDate.setVisibility(View.VISIBLE);
                mTextVipDate.setText("VIP到期日：" + vipDate);
            } else { mTextVipDate.setVisibility(View.GONE); }
            //VIP時隱藏
            binding.nonVipView.setVisibility(View.GONE);
            //關閉Magazine按鈕
            menuAdapter.setMagazineEnabled(false);
            menuAdapter.notifyDataSetChanged();
        } else {
            // For non-VIP members both icons and the expiry date are hidden.
            mIconMainVip.setVisibility(View.GONE);
            mIconMemberVip.setVisibility(View.GONE);
            mTextVipDate.setVisibility(View.GONE);
            //關閉Magazine按鈕
            menuAdapter.setMagazineEnabled(false);
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新主畫面會員頭像圖示
     */
    public void refreshMemberAvatar() {
        // Logged-in users get their avatar or the default icon plus their display name; logged-out
        // users get the default icon and the login label.
        if (CWCloudManager.isLoggedIn(this)) {
            String avatarUrl = CWCloudManager.getAvatarUrl(this);
            // An empty avatar URL sets the default icon directly, without a Picasso request.
            if (PrefUtils.isEmpty(avatarUrl)) {
                mIconMember.setImageResource(R.drawable.icon_member);
                mIconMainMember.setImageResource(R.drawable.icon_member);
            } else {
                try {
                    // Each image view is loaded in its own try block, so a failure for one does
                    // not stop the other; placeholder and error images both use the default icon,
                    // and the image is cropped to a circle.
                    Picasso.get()
                            .load(avatarUrl)
                            .placeholder(R.drawable.icon_member)
                            .error(R.drawable.icon_member)
                            .transform(new CircleTransform())
                            .into(mIconMainMember);
                } catch (Exception ex) { ex.printStackTrace(); }

                try {
                    Picasso.get()
                            .load(avatarUrl)
                            .placeholder(R.drawable.icon_member)
                            .error(R.drawable.icon_member)
                            .transform(new CircleTransform())
                            .into(mIconMember);
                } catch (Exception ex) { ex.printStackTrace(); }
            }
            mTextMember.setText(CWCloudManager.getDisplayName(this));
        } else {
            mIconMainMember.setImageResource(R.drawable.icon_member);
            mIconMember.setImageResource(R.drawable.icon_member);
            mTextMember.setText(R.string.menu_login);
        }
    }

    /**
     * 紀錄成就同步
     * @param result
     * @throws Exception
     */
    public static void logNewBadgeFetch(Boolean result) throws Exception
    {
        // Only logs the result of the new-content fetch.
        Logger.log("fetchNewBadge: " + result);
    }
    /**
     * 刷新HomeFragment(成功時)
     * @param result
     * @throws Exception
     */
    private void refreshHomeFragmentsOnLoad(Boolean result)
            throws Exception
    {
        // Only a true result reloads the ledger list; the other three load callbacks refresh page
        // 0 whatever the result.
        if (result) {
            forEachHomeFragment(HomeFragment -> {
                refreshHomeFragmentData(HomeFragment);
            });
        }
    }
    static public void refreshHomeFragmentData(HomeFragment homeFragment)
    {
        homeFragment.refreshData();
    }
    /**
     * 刷新HomeFragment
     * @param result
     * @throws Exception
     */
    private void refreshHomeFragmentsOnSync(Boolean result)
            throws Exception
    {
        // After the toast ad loads, page 0 is asked to show it.
        forEachHomeFragment(HomeFragment -> {
            refreshHomeFragmentView(HomeFragment);
        });
    }
    static public void refreshHomeFragmentView(HomeFragment homeFragment)
    {
        homeFragment.showToastAd();
    }
    /**
     * 刷新HomeFragment
     * @param result
     * @throws Exception
     */
    private void refreshHomeFragmentsOnEvent(Boolean result)
            throws Exception
    {
        // After the home ad loads, page 0 refreshes its image ad.
        forEachHomeFragment(HomeFragment -> {
            reloadHomeFragment(HomeFragment);
        });
    }
    static public void reloadHomeFragment(HomeFragment homeFragment)
    {
        homeFragment.refreshImageAd();
    }

    /**
     * 刷新HomeFragment
     * @param result
     * @throws Exception
     */
    private void refreshHomeFragmentsTop(Boolean result)
            throws Exception
    {
        // After the broadcast loads, page 0 refreshes its broadcast view.
        forEachHomeFragment(HomeFragment -> {
            updateHomeFragmentUi(HomeFragment);
        });
    }
    static public void updateHomeFragmentUi(HomeFragment homeFragment)
    {
        homeFragment.refreshBroadcast();
    }

    /**
     * 對主畫面的HomeFragment執行動作
     */
    public final void forEachHomeFragment(Consumer<HomeFragment> action) throws Exception
    {
        // Acts only when the adapter exists with at least two pages, and then only on page 0;
        // exceptions thrown by the action reach the caller.
        if (pagerAdapter != null && pagerAdapter.getCount() >= 2) {
            HomeFragment mainFragment = (HomeFragment) pagerAdapter.getItem(0);
            if (mainFragment != null) {
                action.accept(mainFragment);
            }
        }
    }

    /******************************************************
                          發票兌獎 - Awards Stiff
     ******************************************************/

    /**
     *  同步VIP狀態
     */
    public final void loadVipStatus()
    {
        // The result arrives asynchronously in onVipStatusLoaded.
        CloudRepository.getInstance().subscribeContent(
                result -> onVipStatusLoaded(result)
        );
    }
    private void onVipStatusLoaded(Boolean is_vip)
            throws Exception
    {
        // Only a true result refreshes the VIP marks; otherwise they stay as they are until the
        // next updateVipUi call, such as the one in onResume.
        if (is_vip == true) {
            //更新介面
            updateVipUi();
        }

        //顯示VIP權限異動訊息
        if (MemberHelper.isVipChanged()) {
            // Shows a fixed notice dialog whenever MemberHelper reports a change in VIP rights, on
            // either result.
            DialogHelper.showAlertDialog(HomeActivity.this,
                    "VIP權限異動",
                    "詳細請洽詢群組管理員或客服support@mail.example");
        }
    }

    /******************************************************
                          子頁面切換 - SubPages Change
     ******************************************************/

    /**
     *  切換至月曆頁面
     */
    public void switchToSecondPage()
    {
        // Moves to the calendar page and shows a hint toast.
        pager.setCurrentItem(1);
        PrefUtils.showToast(this, getString(R.string.msg_change_index));
    }

    /******************************************************
                    設定選單指令 - SubPages Adjust
     ******************************************************/

    public AdapterView.OnItemClickListener menuItemClickListener = (parent, view, position, id) -> {
            // The menu action runs before the drawer closes, so any new screen is started while
            // the drawer is still open.
            main.vibrateAsync(HomeActivity.this);
            onMenuItemSelected(position);
            closeDrawer();
    };

    public final void onMenuItemSelected(int index)
    {
        // The row's action field picks the case; an action with no matching case does nothing.
        DataExpandModel dataItem = (DataExpandModel) menuAdapter.getItem(index);
        switch (dataItem.action)
        {
            case FAQ:
                Analytics.logEvent(HomeActivity.this,"選單-FAQ");
                Intent intentFAQ = new Intent();
                intentFAQ.setClass(HomeActivity.this, WebViewController.class);
                // The FAQ path is chosen by theme: light themes get the light page, others the
                // dark page.
                intentFAQ.putExtra("KEYS_URL", Servers.url("https://www.portal.example") + ((ThemeManager.isLightTheme()) ? "/faqs/qa-light" : "/faqs/qa-dark"));
                intentFAQ.putExtra("KEYS_MODE", WebViewController.WebMode.None);
                startActivity(intentFAQ);
                break;
            case GroupVIP:
                Intent intentGroup = new Intent();
                intentGroup.setClass(HomeActivity.this, WebViewController.class);
                String urlGroup = LocationUrls.appendAgentParam(HomeActivity.this, Servers.url("https://www.portal.example/subscribe-family/index?serialId=27"));
                String urlReady = LocationUrls.appendAgentParam(HomeActivity.this, urlGroup);
                intentGroup.putExtra("KEYS_URL", urlReady);
                intentGroup.putExtra("KEYS_TITLE", "家庭成員管理");
                intentGroup.putExtra("KEYS_MODE", WebViewController.WebMode.GroupManager);
                // Opened for a result under request 5001; an OK result goes through the fragment
                // branch of onActivityResult.
                startActivityForResult(intentGroup, 5001);
                break;
            case CyclePay:
                Analytics.logEvent(HomeActivity.this,"選單-固定收支提醒");
                Intent intent_cycle_pay = new Intent();
                intent_cycle_pay.setClass(HomeActivity.this, CycleActivity.class);
                startActivity(intent_cycle_pay);
                break;
            case CWCloud:
                Analytics.logEvent(HomeActivity.this,"選單-雲端備份還原");
                // Each storage action runs only when the permission request returns true;
                // otherwise a warning toast is shown and the user has to pick the item again.
                if (PermissionHelper.requestExternalStoragePermissions(HomeActivity.this)) {
                    restoreCloudBackup();
                } else { PrefUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission)); }
                break;
            case ExportExcel:
                if (PermissionHelper.requestExternalStoragePermissions(HomeActivity.this)) {
                    // Here the analytics event is logged only after permission passes, unlike the
                    // cloud, backup and restore items, which log before the check.
                    Analytics.logEvent(HomeActivity.this,"選單-匯出Excel");
                    exportExcelXml(DateUtils.getDateString(2));
                } else { PrefUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission)); }
                break;
            case BackupDB:
                Analytics.logEvent(HomeActivity.this,"選單-一般備份資料庫");
                if (PermissionHelper.requestExternalStoragePermissions(HomeActivity.this)) {
                    backupDatabase(DateUtils.getDateString(2));
                } else { PrefUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission)); }
                break;
            case RestoreDB:
                Analytics.logEvent(HomeActivity.this,"選單-一般還原資料庫");
                if (PermissionHelper.requestExternalStoragePermissions(HomeActivity.this)) {
                    restoreDatabase();
                } else { PrefUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission)); }
                break;
            case ExportCSV:
                if (PermissionHelper.requestExternalStoragePermissions(HomeActivity.this)) {
                    Analytics.logEvent(HomeActivity.this,"選單-匯出CSV");
                    exportCsv(DateUtils.getDateString(2));
                } else { PrefUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission)); }
                break;
            case MAGAZINE:
                Analytics.logEvent(HomeActivity.this,"選單-Money雜誌");
                Intent intentMagazine = new Intent();
                intentMagazine.setClass(HomeActivity.this, WebViewController.class);
                String urlBookshelf = LocationUrls.appendAgentParam(HomeActivity.this, Servers.url("https://www.portal.example/bookshelf"));
                intentMagazine.putExtra("KEYS_URL", urlBookshelf);
                intentMagazine.putExtra("KEYS_MODE", WebViewController.WebMode.Magazine);
                startActivity(intentMagazine);
                break;
            case Setting:
                Intent intentSetting = new Intent();
                intentSetting.setClass(HomeActivity.this, SettingActivity.class);
                Bundle bundle = new Bundle();
                intentSetting.putExtras(bundle);
                startActivityForResult(intentSetting, 4001);
                break;
            case COUPON:
                Analytics.logEvent(HomeActivity.this,"選單-序號兌換");
                // With an empty token the user is sent to login under request 9002, which
                // onActivityResult ignores, so the coupon input does not open by itself
                // afterwards.
                if (PrefUtils.isEmpty(CWCloudManager.getToken(this))) {
                    PrefUtils.showToast(HomeActivity.this, "請先登入後才可輸入序號～");
                    Intent intentCoupon = new Intent();
                    intentCoupon.setClass(HomeActivity.this, LoginActivity.class);
                    startActivityForResult(intentCoupon, 9002);
                } else {
                    // The input result goes to redeemCoupon, which acts only when the dialog
                    // reports enabled.
                    DialogHelper.showInputDialog(HomeActivity.this, "請輸入序號", "", (enabled, couponCode) -> redeemCoupon(enabled, couponCode));
                }
                break;
            case Achievement:
                // The achievement badge is marked seen before the screen opens; request 700
                // returns are handled in onActivityResult.
                NewBadgeManager.markSeen(HomeActivity.this, NewBadgeManager.NewBadgeMode.Achievement);
                Intent intentAchieve = new Intent();
                intentAchieve.setClass(HomeActivity.this, AchieveStoreActivity.class);
                intentAchieve.putExtra("viewMode", 1);
                // viewMode 1 opens the achievements view, while the Store case uses 0 for the
                // market view of the same screen.
                startActivityForResult(intentAchieve, 700);
                break;
            case Store:
                NewBadgeManager.markSeen(HomeActivity.this, NewBadgeManager.NewBadgeMode.Market);
                Intent intentStore = new Intent();
                intentStore.setClass(HomeActivity.this, AchieveStoreActivity.class);
                intentStore.putExtra("viewMode", 0);
                startActivityForResult(intentStore, 700);
                break;
            case LineJoin:
                Analytics.logEvent(HomeActivity.this,"選單-加入Line");
                Intent myWeb2 = new Intent(Intent.ACTION_VIEW);
                String lineUrl = "";
                // The link depends on the running package name, compared ignoring case, and opens
                // through ACTION_VIEW in whatever app handles it.
                if (getPackageName().toString().equalsIgnoreCase("com.lib.cwmoneyex")) {
                    lineUrl = "https://short.example/line-ex";
                } else {
                    lineUrl = "https://short.example/line-std";
                }
                LogUtils.log("Line@: " + lineUrl);
                myWeb2.setData(Uri.parse(lineUrl));
                startActivity(myWeb2);
                break;
            case Pay:
                // The pay badge is marked seen even when the user is then sent to login.
                NewBadgeManager.markSeen(HomeActivity.this, NewBadgeManager.NewBadgeMode.PayCenter);
                Analytics.logEvent(HomeActivity.this,"選單-繳費中心");
                //未登入時先登入
                if (PrefUtils.isEmpty(CWCloudManager.getToken(this))) {
                    PrefUtils.showToast(HomeActivity.this, "請先登入後才可使用繳費功能～");
                    Intent intentPay = new Intent();
                    intentPay.setClass(HomeActivity.this, LoginActivity.class);
                    startActivityForResult(intentPay, 9002);
                } else {
                    Intent intentPay = new Intent();
                    intentPay.setClass(HomeActivity.this, WebViewController.class);
                    String urlPay = LocationUrls.appendAgentParam(HomeActivity.this, Servers.url("https://www.portal.example/pay"));
                    intentPay.putExtra("KEYS_URL", urlPay);
                    intentPay.putExtra("KEYS_MODE", WebViewController.WebMode.PayCenter);
                    startActivity(intentPay);
                }
                break;

            case BankExchangeRates:
                Analytics.logEvent(HomeActivity.this,"選單-銀行即時匯率");
                Intent intentBank = new Intent(HomeActivity.this, WebViewController.class);
                // The "?gps=" suffix is passed to LocationUrls, which builds the final URL; no
                // KEYS_MODE extra is set here.
                String urlBank = LocationUrls.appendLocationWithSuffix(Servers.url("https://www.portal.example/fisc/currency-bank"), "?gps=");
                intentBank.putExtra("KEYS_URL", urlBank);
                intentBank.putExtra("KEYS_TITLE", "匯率試算小工具");
                startActivity(intentBank);
                break;

            case CreateFinancialReport:
                Analytics.logEvent(HomeActivity.this,"選單-建立財務報告");
                Intent intentCreateFinancialReport = new Intent(HomeActivity.this, WebViewController.class);
                String urlCreateFinancialReport = Servers.url("https://www.portal.example/ereport/report");
                // The report URL is passed through LocationUrls.withToken before the web view
                // opens it.
                String urlCreateFinancialReportReady = LocationUrls.withToken(urlCreateFinancialReport);
                intentCreateFinancialReport.putExtra("KEYS_URL", urlCreateFinancialReportReady);
                intentCreateFinancialReport.putExtra("KEYS_TITLE", "建立財務報告");
                startActivity(intentCreateFinancialReport);
                break;

            case PreviousFinancialReports:
                Analytics.logEvent(HomeActivity.this,"選單-歷史財務報吿");
                Intent intentPreviousFinancialReports = new Intent(HomeActivity.this, WebViewController.class);
                String urlPreviousFinancialReports = Servers.url("https://www.portal.example/ereport/report");
                String urlPreviousFinancialReportsReady = LocationUrls.withToken(urlPreviousFinancialReports);
                intentPreviousFinancialReports.putExtra("KEYS_URL", urlPreviousFinancialReportsReady);
                intentPreviousFinancialReports.putExtra("KEYS_TITLE", "歷史財務報吿");
                startActivity(intentPreviousFinancialReports);
                break;
        }
    }

    /******************************************************
                          其他功能 - Other Processes
     ******************************************************/

    //主頁面 Badge標籤
    public final void initBadgeViews()
    {
        // The list is rebuilt on each call with avatar then news; onResume depends on that order.
        badgeAttachers = new ArrayList<>();
        //頭像
        BadgeAttacher badgImgAttacher = new BadgeAttacher(this);
        badgImgAttacher.bindTarget(mBadgeAvatar);
        // Both badges sit at the top end corner of their target views.
        badgImgAttacher.setGravity(Gravity.TOP | Gravity.END);
        //新聞
        BadgeAttacher badgeAttacher = new BadgeAttacher(this);
        badgeAttacher.bindTarget(mBadgeNewsView);
        badgeAttacher.setGravity(Gravity.TOP | Gravity.END);
        //放入清單
        badgeAttachers.add(badgImgAttacher);
        badgeAttachers.add(badgeAttacher);
    }

    /**
     *  隱私權視窗 - 顯示
     */
    public final void showPrivacyIfFirstUse()
    {
        // The dialog appears only while the first-use flag is 0.
        if (PrefUtils.getInt(this, "Pref_FirstUse", 0) == 0) {
            PrivacyDialogHelper.show(this, agreed -> onFirstUsePrivacyResult(agreed));
        }
    }
    private void onFirstUsePrivacyResult(boolean agreed) {
        if (agreed == true) {
            // Declining leaves the flag at 0, so the dialog appears again on the next onCreate and
            // onStart keeps skipping the update check.
            PrefUtils.putInt(App.getAppContext(), "Pref_FirstUse", 1); //使用者確認新的隱私權政策後，紀錄標籤為“1”
        } else { PrefUtils.showToast(HomeActivity.this, getString(R.string.msg_toast_privacy_without_network)); }
    }

    /**
     *  隱私權視窗 - 決定
     * @param agreed
     */
    private void onPrivacyChecked(boolean agreed) {
        // accept is called whatever value the dialog passes.
        AppLockHelper.accept(this);
    }
    private void checkPrivacy() {
        AppLockHelper.showDialog(this, agreed -> onPrivacyChecked(agreed));
    }
    public final void checkPrivacyAgreement() {
        // Runs only when AppLockHelper has a non-empty notice; the dialog is posted to the content
        // view so it opens after the current layout work instead of during onCreate.
        if (!PrefUtils.isEmpty(AppLockHelper.getNotice(HomeActivity.this))) {
            findViewById(android.R.id.content).post(() -> checkPrivacy());
        }
    }

    //Binding
    public final void initBindingHelper()
    {
        // Created once per onCreate and set on the binding; onActivityResult sets the same
        // instance again.
        badgeAdapterHelper = new BadgeAdapterHelper();
        binding.setBadgeHelper(badgeAdapterHelper);
    }

    //應用顏色主題
    public final void applyThemeColors()
    {
        // Applied on every resume, so a theme change made on another screen shows when the user
        // comes back.
        BaseTheme theme = ThemeManager.getCurrentTheme();

        //更換背景
        findViewById(R.id.body).setBackgroundColor(theme.mainBgColor);
        //更換logo
        mImageLogo.setImageResource(theme.logoRes);
        //更換圖示顏色
        Drawable drawable = mImageNews.getDrawable();
        // The drawable already in each image view is tinted with the current text color.
        mImageNews.setImageDrawable(BitmapUtils.tintDrawable(drawable, theme.normalTextColor));
        //更換圖示顏色
        drawable = mImageMenu.getDrawable();
        mImageMenu.setImageDrawable(BitmapUtils.tintDrawable(drawable, theme.normalTextColor));
        //更換字體顏色
        mTextNews.setTextColor(theme.normalTextColor);
        // The news label is drawn at 56% opacity on top of the theme text color.
        mTextNews.setAlpha(0.56f);
        //個人資料顏色
        mMenuTopbar.setBackgroundColor(theme.homeNavigationColor);
        //其他顏色
        mSlidingMenu.setBackgroundColor(theme.subBgColor);
    }

    //刷新記帳資料
    public void refreshFragments()
    {
        // Both pages reload only when the adapter exists with its two pages; each is null-checked
        // before its refreshData call.
        if (pagerAdapter != null && pagerAdapter.getCount() >= 2) {
            HomeFragment mainFragment = (HomeFragment) pagerAdapter.getItem(0);
            if (mainFragment != null) { //重新讀取資料
                mainFragment.refreshData();
            }
            CalendarFragment calendarFragment = (CalendarFragment) pagerAdapter.getItem(1);
            if (calendarFragment != null) { //重新讀取資料
                calendarFragment.refreshData();
            }
        }
    }

    /**
     * IDLE前要做的刷新動作
     */
    public final void refreshAllFragments()
    {
        // Only page 0 is refreshed, and resetToToday must run before refreshData.
        if (pagerAdapter != null && pagerAdapter.getCount() >= 2) {
            HomeFragment mainFragment = (HomeFragment) pagerAdapter.getItem(0);
            if (mainFragment != null) { //重新讀取資料
                mainFragment.resetToToday();
                mainFragment.refreshData();
            }
        }
    }

    /**
     * ButterKnife sends taps on these five views here; each tap vibrates before the matching
     * action runs.
     */
    @OnClick({R.id.btn_news, R.id.btn_vip, R.id.cl_book_share, R.id.menu_topbar, R.id.rl_menu})
    public void onViewClicked(View view)
    {
        main.vibrateAsync(this);
        switch (view.getId()) {
            case R.id.btn_news:
                Analytics.logEvent(this, "首頁-點擊理財區icon");
                NewBadgeManager.markSeen(this, NewBadgeManager.NewBadgeMode.News);
                Intent intentNews = new Intent();
                intentNews.setClass(this, NewsWebActivity.class);
                intentNews.putExtras(new Bundle());
                startActivityForResult(intentNews, 6001);
                break;
            case R.id.btn_vip:
                Intent intentVip = new Intent();
                intentVip.setClass(this, InAppDescActivity.class);
                startActivityForResult(intentVip, 700);
                break;
            case R.id.cl_book_share:
                // Users without shared-book access get the VIP gate and nothing else.
                if (!MemberHelper.canUseSharedBook(this)) {
                    VipGate.requireVip(this);
                    break;
                }
                Analytics.logEvent(this, "選單-共享帳本");
                Intent intentBook = new Intent();
                intentBook.setClass(this, FamilyBookActivity.class);
                String urlBook = LocationUrls.appendAgentParam(this, Servers.url("https://www.portal.example/family-book/index"));
                intentBook.putExtra("KEYS_URL", LocationUrls.appendAgentParam(this, urlBook));
                intentBook.putExtra("KEYS_TITLE", "共享帳本");
                intentBook.putExtra("KEYS_MODE", WebViewController.WebMode.None);
                startActivity(intentBook);
                Logger.log("URL : " + urlBook);
                break;
            case R.id.menu_topbar:
                Analytics.logEvent(this, "選單-點擊頭像");
                // A logged-in user only sees a status toast; login opens only when logged out.
                if (CWCloudManager.isLoggedIn(this)) {
                    main.showCustomToast(this, "已登入狀態");
                    break;
                }
                Intent intentLogin = new Intent();
                intentLogin.setClass(this, LoginActivity.class);
                startActivityForResult(intentLogin, 9002);
                break;
            case R.id.rl_menu:
                // The menu icon only opens the drawer.
                Analytics.logEvent(this, "首頁-點擊頭像");
                openDrawer();
                break;
        }
    }

    /**
     *  序號兌換
     */
    private void redeemCoupon(boolean enabled, String couponCode) {
        // Nothing is sent unless the dialog reports enabled; the response goes to onCouponRedeemed
        // and an error to onCouponError.
        if (enabled == true) {
            CloudRepository.getInstance().redeemCoupon(
                couponCode,
                response -> onCouponRedeemed(response),
                response -> onCouponError(response)
            );
        }
    }

    private void onCouponRedeemed(JsonObject response)
            throws Exception
    {
        // Only status code 200 is treated as success; other codes show nothing.
        if (response.get("statusCode").getAsInt() == 200) {
            Analytics.logEvent(this, "序號兌換成功");
            // Once the message is handled, refreshAfterCoupon reloads the VIP status.
            DialogHelper.getInstance().showMessage(this, "兌換成功", () -> refreshAfterCoupon());
        }
    }

    private void refreshAfterCoupon()
    {
        loadVipStatus();
    }
    private void onCouponError(JsonObject response)
            throws Exception
    {
        // The server message is shown only when the response and its "message" field are both
        // present.
        if (response != null && response.get("message") != null) {
            main.showCustomToast(this, response.get("message").getAsString());
        }
    }
}
