/*
 * Hosts a paged screen for adding or editing one record, with a tab strip over a ViewPager of
 * pages built by RecordPagerAdapter, a slide-in calculator panel and a QR-scan button. onCreate
 * reads the intent extras to pick the record mode (Normal, Cycle or Templet), decide between add
 * and edit, and choose the starting page. Afterwards the page listener and showCalculator keep the
 * title, the QR button and the calculator panel in step with currentPage. Calculator input is
 * written into the current page's fragment title, and location fixes are sent to the adapter as an
 * address plus coordinates. The fields editMode, recordMode, modeType and currentPage are state
 * that onCreate, the listener, the click handler and the calculator callbacks all read.
 */
package valneria.viewcontroller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.location.LocationTracker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import adapters.RecordPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.maps.model.LatLng;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.ERecordMode;
import valneria.model.DataCycle;
import valneria.utils.DialogHelper;
import valneria.utils.DisplayUtils;
import valneria.utils.PrefUtils;
import valneria.view.CWCalcuaotrView;
import valneria.view.NavigateView;
import valneria.viewcontroller.fragment.ExpenseFragment;

import app.feature.LanguageCheck;
import app.feature.PermissionHelper;
import app.feature.WidgetUpdater;

import analytics.Analytics;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import app.theme.BaseLockActivity;
import app.theme.ThemeManager;

public class ExpenseManagerActivity extends BaseLockActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * These view fields are filled by ExpenseManagerActivity_ViewBinding when ButterKnife.bind
     * runs in onCreate. They are null before that call and after unbind.
     */
    @BindView(R.id.bar_title)
    TextView mBarTitle;
    @BindView(R.id.listHeader)
    RelativeLayout mListHeader;
    @BindView(R.id.viewpager)
    ViewPager mViewPagers;
    @BindView(R.id.body)
    RelativeLayout mBgMain;
    @BindView(R.id.calculator_view)
    CWCalcuaotrView mCalculatorView;
    @BindView(R.id.bottom_tool)
    LinearLayout mBottomTool;
    @BindView(R.id.qrcode_scan)
    RelativeLayout mQrcodeScan;
    @BindView(R.id.btn_close_calc)
    Button mBtnCloseCalc;

    @BindView(R.id.tabstrip)
    PagerSlidingTabStrip mTabstrip;

    /**
     * Set to true only when the extras carry both a non-empty "mode" and a non-empty "modeid".
     * When true it hides the tab strip, skips location tracking and ignores openCycle. In Normal
     * mode it also shows the delete button.
     */
    private boolean editMode = false;

    private LocationTracker locationManager;

    /**
     * Read from the "modeType" extra. Values 1 to 3 choose the starting page, and 1 is the only
     * value that leaves the QR-scan button visible. Any other value keeps the adapter's default
     * page.
     */
    private int modeType = 0;

    /**
     * Stays Normal when there are no extras or when ERecordMode.fromInt returns null.
     */
    private ERecordMode recordMode = ERecordMode.Normal;

    private int viewPagerId = 0;

    /**
     * Index of the selected pager page. The calculator callbacks pass it to setFragmentTitle, and
     * showCalculator uses it to decide whether the QR button is visible.
     */
    private int currentPage = 0;

    private RecordPagerAdapter pagerAdapter;

    /**
     * Normal mode has one more page than Cycle and Templet, so the same page sits one index higher
     * there. For example, the QR page is index 1 in Normal and index 0 in Cycle or Templet. Normal
     * page 0 takes the templet title and closes the calculator panel and the keyboard.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            currentPage = page;
            switch (recordMode) {
                case Normal:
                    switch (page) {
                        case 0:
                            mBarTitle.setText(R.string.title_expense_templet);
                            hideBottomTool();
                            // Any view attached to the window supplies a usable token for hiding
                            // the soft keyboard, and mBgMain is the root body view.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mBgMain.getWindowToken(), 0);
                            break;
                        case 1:
                            mBarTitle.setText(getString(R.string.expense_add_title));
                            showQrcodeScan();
                            break;
                        case 2:
                        case 3:
                            mBarTitle.setText(getString(R.string.expense_add_title));
                            hideQrcodeScan();
                            break;
                    }
                    break;
                case Cycle:
                case Templet:
                    switch (page) {
                        case 0:
                            showQrcodeScan();
                            break;
                        case 1:
                        case 2:
                            hideQrcodeScan();
                            break;
                    }
                    break;


            }
            // Runs for every selected page, so a value typed on one page is not still on the
            // display when another page opens.
            mCalculatorView.resetDisplay();
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_expense_manager);
        // Binds the @BindView fields and the click handler. Every view access below depends on
        // this call coming after setContentView.
        ButterKnife.bind(this);

        // Keeps the soft keyboard closed when the screen opens, so the calculator panel is not
        // covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (savedInstanceState != null)
            viewPagerId = savedInstanceState.getInt("viewpagerid", -1);
        if (viewPagerId != -1) {
            mViewPagers.setId(2746);
        } else {
            viewPagerId = mViewPagers.getId();
        }

        if (getIntent() != null)
            getIntent().getExtras();


        Intent intent = getIntent();
        editMode = false;
        if (intent != null && intent.getExtras() != null) {
            // The adapter receives the whole extras bundle, while the no-extras branch below
            // builds a default adapter and opens page 1.
            pagerAdapter = new RecordPagerAdapter(this, getSupportFragmentManager(), intent.getExtras());
            mViewPagers.setAdapter(pagerAdapter);
            mTabstrip.setViewPager(mViewPagers);

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String oldid = bundle.getString("mode");
                String modeId = bundle.getString("modeid");
                modeType = bundle.getInt("modeType");
                boolean flag = bundle.getBoolean("modeQRCodeScan");

                // If "Mode_Recording" is missing, getInt returns 0 and that value is passed to
                // fromInt.
                recordMode = ERecordMode.fromInt(bundle.getInt("Mode_Recording"));
                if (recordMode == null) {
                    recordMode = ERecordMode.Normal;
                }

                // Edit mode shrinks the screen down to a single record: the tab strip is gone, the
                // header is reduced to 4/7 of its height, the calculator panel is hidden, and the
                // QR button is shown only for modeType 1.
                if (!PrefUtils.isEmpty(oldid) && !PrefUtils.isEmpty(modeId)) {
                    editMode = true;
                    mTabstrip.setVisibility(View.GONE);

                    // The cast requires mListHeader's parent to be a LinearLayout, otherwise it
                    // throws ClassCastException.
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mListHeader.getLayoutParams(); //取得 listHeader 目前的位置參數

                    // Integer arithmetic on a fixed pixel height, for example 280 * 4 / 7 = 160.
                    linearParams.height = linearParams.height * 4 / 7;

                    mListHeader.setLayoutParams(linearParams); //使用 layoutParams 物件

                    mBottomTool.setVisibility(View.GONE);
                    if (modeType == 1) {
                        mQrcodeScan.setVisibility(View.VISIBLE);
                    } else {
                        mQrcodeScan.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // Add mode starts on the page that matches modeType, one index higher in
                    // Normal. For example, modeType 2 opens page 2 in Normal and page 1 in Cycle.
                    switch (modeType) {
                        case 1:
                            switch (recordMode) {
                                case Normal:
                                    currentPage = 1;
                                    break;
                                case Cycle:
                                case Templet:
                                    currentPage = 0;
                                    break;
                            }
                            mViewPagers.setCurrentItem(currentPage);
                            mQrcodeScan.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            switch (recordMode) {
                                case Normal:
                                    currentPage = 2;
                                    break;
                                case Cycle:
                                case Templet:
                                    currentPage = 1;
                                    break;
                            }
                            mViewPagers.setCurrentItem(currentPage);
                            mQrcodeScan.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            switch (recordMode) {
                                case Normal:
                                    currentPage = 3;
                                    break;
                                case Cycle:
                                case Templet:
                                    currentPage = 2;
                                    break;
                            }
                            mViewPagers.setCurrentItem(currentPage);
                            mQrcodeScan.setVisibility(View.INVISIBLE);
                            break;
                    }
                }

                // 改標題
                switch (recordMode) {
                    case Normal:
                        if (editMode) {
                            Analytics.logScreen(this, "編輯收支頁面");
                            mBarTitle.setText(getString(R.string.expense_edit_title));
                        } else {
                            Analytics.logScreen(this, "新增收支頁面");
                            mBarTitle.setText(getString(R.string.expense_add_title));
                        }
                        break;
                    case Cycle:
                        if (editMode) {
                            Analytics.logScreen(this, "編輯固定收支頁面");
                            mBarTitle.setText(getString(R.string.cyclepay_edit_title));
                        } else {
                            Analytics.logScreen(this, "新增固定收支頁面");
                            mBarTitle.setText(getString(R.string.cyclepay_add_title));
                        }
                        break;
                    case Templet:
                        if (editMode) {
                            Analytics.logScreen(this, "編輯常用收支頁面");
                            mBarTitle.setText(R.string.templet_edit_title);
                        } else {
                            Analytics.logScreen(this, "新增常用收支頁面");
                            mBarTitle.setText(R.string.templet_add_title);
                        }
                        break;
                }
                // The flag is passed to the adapter only when it is true, so a false value leaves
                // the adapter's default in place.
                if (flag) {
                    pagerAdapter.setExpenseFlag(flag);
                }
            }
        } else {
            pagerAdapter = new RecordPagerAdapter(this, getSupportFragmentManager());
            mViewPagers.setAdapter(pagerAdapter);
            mViewPagers.setCurrentItem(1);
            mTabstrip.setViewPager(mViewPagers);

        }

        // The delete button appears only when editing a Normal record, and its click deletes
        // through the adapter's page at position 0.
        if (editMode && recordMode == ERecordMode.Normal) {
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        }

        //取得目前經緯度
        requestLocation();

        //計算機監聽
        setupCalculatorListener();

        // The listener is registered after the setCurrentItem calls above, so the starting page
        // gets its title and QR state from onCreate itself rather than from onPageSelected.
        mTabstrip.setOnPageChangeListener(pageChangeListener);

        // English tabs use 11dp text and every other language uses 16dp, each converted to pixels.
        if (!PrefUtils.isEmpty(main.languageCode) && main.languageCode.equalsIgnoreCase("en")) {
            mTabstrip.setTextSize(DisplayUtils.dpToPx(this, 11));
        } else {
            mTabstrip.setTextSize(DisplayUtils.dpToPx(this, 16));
        }
        // 首頁引導部分
        if (!editMode && recordMode == ERecordMode.Normal && PrefUtils.getInt(this, "Pref_FirstExpenseUse1", 0) == 0) {
            PrefUtils.putInt(this, "Pref_FirstExpenseUse1", 1);
            if (NavigateView.shouldShowGuide(this, NavigateView.NavigateMode.EXPENSE)) {
                new NavigateView(ExpenseManagerActivity.this, (RelativeLayout) findViewById(R.id.body), NavigateView.NavigateMode.EXPENSE);
            }
        } else {
            // When the global autoCalc setting is on, the panel pops in after a 500 ms delay. When
            // it is off, the panel is removed from the layout.
            if (main.autoCalc) {
                if (!LanguageCheck.isEnabled()) {
                    mQrcodeScan.setVisibility(View.INVISIBLE);
                }

                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_pop);
                myAnim.setStartOffset(500);
                mBottomTool.startAnimation(myAnim);

            } else {
                mBottomTool.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id so that onCreate can read it back under the same "viewpagerid" key.
        outState.putInt("viewpagerid", viewPagerId);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Re-applies the tab indicator color each time the screen resumes, so a theme change made
        // elsewhere shows on return.
        super.onResume();
        //底線顏色變更
        updateTabStripColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker only when GPS is still on and requestLocation actually created one.
        // Widgets are refreshed every time the screen is destroyed.
        if (main.gpsEnabled && locationManager != null) {
            locationManager.stop();
        }

        WidgetUpdater.updateWidgets();
    }

    /**
     * 底線顏色變更
     */
    private void updateTabStripColor() {
        // The indicator takes the current theme's accent color, and the tab text is always white.
        mTabstrip.setIndicatorColor(ThemeManager.getCurrentTheme().accentColor);
        mTabstrip.setTextColor(Color.WHITE);
    }


    /**
     * isShown also requires all ancestor views to be visible. After the hide animation the panel
     * is GONE and the calculator display is cleared.
     */
    public void hideBottomTool() {
        if (mBottomTool.isShown()) {
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_hide);
            mBottomTool.startAnimation(myAnim);
            mBottomTool.setVisibility(View.GONE);

            mCalculatorView.resetDisplay();

        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space reserved, so neighbouring views
     * do not shift when it reappears.
     */
    private void hideQrcodeScan() {
        if (mQrcodeScan.isShown()) {
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_hide);
            mQrcodeScan.startAnimation(myAnim);
            mQrcodeScan.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When LanguageCheck is disabled, the button never pops in from here.
     */
    private void showQrcodeScan() {
        if (!LanguageCheck.isEnabled()) {
            return;
        }
        if (!mQrcodeScan.isShown()) {
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_pop);
            mQrcodeScan.startAnimation(myAnim);
            mQrcodeScan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the global backExit setting on, any back press closes the screen at once.
        boolean isBackExit = main.backExit;
        if (isBackExit) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {
                finish();
                return true;
            }
        }

        // On a first back press without backExit, an open calculator panel is closed first and a
        // second press finishes the screen. Repeated key events fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mBottomTool.isShown()) {
                hideBottomTool();
            } else {
                finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same visibility rules for the QR button as onCreate and the page listener. The
     * panel only animates in if it was hidden, but the value is always written to the calculator.
     */
    public void showCalculator(String precent) {
        if (!mBottomTool.isShown()) {
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_pop);
            myAnim.setStartOffset(100);
            mBottomTool.setVisibility(View.VISIBLE);
            mBottomTool.startAnimation(myAnim);

            if (!LanguageCheck.isEnabled()) {
                mQrcodeScan.setVisibility(View.INVISIBLE);
            } else if (editMode) {
                if (modeType == 1) {
                    mQrcodeScan.setVisibility(View.VISIBLE);
                } else {
                    mQrcodeScan.setVisibility(View.INVISIBLE);
                }
            } else {
                switch (recordMode) {
                    case Normal:
                        if (currentPage == 1) {
                            mQrcodeScan.setVisibility(View.VISIBLE);
                        } else {
                            mQrcodeScan.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case Cycle:
                    case Templet:
                        if (currentPage == 0) {
                            mQrcodeScan.setVisibility(View.VISIBLE);
                        } else {
                            mQrcodeScan.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        }
        mCalculatorView.setValue(precent);
    }

    /**
     * Each callback writes the calculator text into the current page's fragment title, but only
     * while the calculator is on screen.
     */
    public void setupCalculatorListener() {
        mCalculatorView.setOnCalcCliccListener(new CWCalcuaotrView.CalcListener() {
            @Override
            public void onInput(String val) {
                if (mCalculatorView.isShown())
                    pagerAdapter.setFragmentTitle(val, currentPage);
            }

            @Override
            public void onConfirm(String val) {
                if (mCalculatorView.isShown())
                    pagerAdapter.setFragmentTitle(val, currentPage);

                // The title is written before hiding, because hideBottomTool clears the calculator
                // display.
                hideBottomTool();
            }

            @Override
            public void onResult(String val) {
                if (mCalculatorView.isShown())
                    pagerAdapter.setFragmentTitle(val, currentPage);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once permission is granted, the retry passes the permission check and starts tracking.
        requestLocation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial turns GPS off globally and saves that choice, so later requestLocation calls
        // return at the first check.
        main.gpsEnabled = false;
        PrefUtils.putBoolean(this, "keyGPS", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void requestLocation() {
        // Tracking starts only when GPS is enabled and the screen is adding a record, not editing
        // one.
        if (main.gpsEnabled && !editMode) {

            // If the helper reports no permission, a toast appears and the grant result later
            // arrives through onPermissionsGranted.
            if (!PermissionHelper.requestLocationPermissions(this)) {
                PrefUtils.showToast(this, getString(R.string.warrning_location_permission));
                return;
            }

            try {
                locationManager = new LocationTracker();
                //創建 listener 和 啟動 locationTracker
                locationManager.start(ExpenseManagerActivity.this, new LocationTracker.LocationListener2() {
                    @Override
                    public void onLocationChanged(float mLcatLatitude, float mLcatLongitude) {
                        // The float coordinates are widened to double for LatLng. Each fix is
                        // reverse-geocoded to an address and both are pushed to the adapter.
                        LatLng location = new LatLng(mLcatLatitude, mLcatLongitude);

                        String address = LocationTracker.getAddress(ExpenseManagerActivity.this, mLcatLatitude, mLcatLongitude);
                        pagerAdapter.applyLocation(address, location);
                    }
                });
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void refreshCurrentPage() {
        pagerAdapter.refreshExpenseFragment();
    }

    public void refreshAllPages() {
        pagerAdapter.refreshTemplates();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10005 with RESULT_OK stops the tracker. RESULT_OK from any other request
        // refreshes the adapter's templates.
        if (requestCode == 10005 && resultCode == RESULT_OK) {
            if (locationManager != null) {
                locationManager.stop();
            }
        } else if (resultCode == RESULT_OK) {
            refreshAllPages();
        }
    }

    public void setBarTitle(String title) {
        mBarTitle.setText(title);
    }

    /**
     * Ignored for a null cycle or in edit mode. Type 1 to 3 selects the same page index, any other
     * type keeps the current page, and the cycle is then handed to the adapter.
     */
    public void openCycle(DataCycle dataCycle) {

        if (dataCycle != null && !editMode) {
            switch (dataCycle.Type) {
                case 1:
                    mViewPagers.setCurrentItem(1);
                    break;
                case 2:
                    mViewPagers.setCurrentItem(2);
                    break;
                case 3:
                    mViewPagers.setCurrentItem(3);
                    break;
            }

            pagerAdapter.dispatchCycle(dataCycle);
        }

    }

    @OnClick({R.id.btn_back, R.id.btn_close_calc, R.id.btn_close_calc_group, R.id.qrcode_scan, R.id.btn_delete})
    public void onViewClicked(View view) {
        // Every handled click vibrates first. Both close buttons only hide the calculator panel,
        // and the QR button starts a scan through the adapter before hiding it.
        main.vibrateAsync(this);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_close_calc:
                hideBottomTool();
                break;
            case R.id.btn_close_calc_group:
                hideBottomTool();
                break;
            case R.id.qrcode_scan:
                pagerAdapter.startQrcodeScan();
                hideBottomTool();
                break;
            case R.id.btn_delete:
                DialogHelper.showConfirmDialog(this, getString(R.string.alert_title), getString(R.string.title_delete_sure), new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        if (ok) {
                            // Deletion goes through the adapter's first page, and only when that
                            // page is an ExpenseFragment and the dialog was confirmed.
                            Fragment fragment = pagerAdapter.getItem(0);
                            if (fragment != null && fragment instanceof ExpenseFragment) {
                                ((ExpenseFragment) fragment).deleteRecord();
                            }
                        }
                    }
                });
                break;
        }
    }
}
