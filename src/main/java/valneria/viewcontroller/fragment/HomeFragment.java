/*
 * Runs the home screen of a bookkeeping app: a week-mode calendar strip, expense, income and
 * balance totals, a list that holds report shortcut rows followed by the records of the chosen
 * day, and image, toast and broadcast ads. onCreate settles the language, handles a changed app
 * version and calls initData to build the view model and adapter. onCreateView then binds the
 * views and sets up the list, badges, calendar, theme and ads, and onStart reloads data every time
 * the fragment becomes visible. displayDate drives the record list and the header, while
 * selectedDate follows calendar paging and drives the day markers. Settings are read from and
 * written to static fields of main.
 */
package valneria.viewcontroller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.UriAction;
import com.lib.valneria.main;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.squareup.picasso.Picasso;

import valneria.adapter.HomeRecAdapter;
import valneria.enums.ERecordMode;
import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DBMethod;
import valneria.model.DataRec;
import valneria.utils.BitmapUtils;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.LogUtils;
import valneria.utils.MarqueeUtils;
import valneria.utils.PrefUtils;
import valneria.utils.RemoteConfigHelper;
import valneria.viewcontroller.AccountActivity;
import valneria.viewcontroller.BarChartActivity;
import valneria.viewcontroller.BudgetActivity;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.ItemActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.PieChartActivity;
import valneria.viewcontroller.RecordActivity;
import valneria.viewcontroller.SettingActivity;
import valneria.viewcontroller.WebViewController;
import valneria.viewmodel.HomeViewModel;

import app.feature.LanguageCheck;
import app.feature.ReportPickerDialog;

import app.update.HamiPassVerifier;
import app.update.UpdateChecker;

import app.theme.ThemeManager;
import app.theme.ThemedFragment;

import ad.AdInfo;
import ad.BroadcastAdManager;
import ad.ImageAdManager;
import ad.ProcessStateModule;
import ad.ToastAdManager;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import decorator.DayMarkers;
import decorator.SelectionDecorator;
import decorator.TodayDecorator;

import callback.BackupCallback;

import badge.BadgeAttacher;

/**
 * Implements both calendar listener interfaces so the calendar widget can call back here;
 * initCalendar registers this fragment for day selection and for page changes.
 */
public class HomeFragment extends ThemedFragment
        implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * ButterKnife fills the view fields below in onCreateView and clears them when unbind runs.
     * They are only usable between onCreateView and onDestroyView.
     */
    @BindView(R.id.widget)
    public MaterialCalendarView widget;
    @BindView(R.id.text_date)
    public TextView mTextDate;
    @BindView(R.id.button_calendar)
    public ImageView mImageCalendar;
    @BindView(R.id.img_top_mask)
    public ImageView mImgTopMask;
    @BindView(R.id.image_banner)
    public ImageView mImageBanner;
    @BindView(R.id.text_money_center1)
    public TextView mTextMoneyCenter1;
    @BindView(R.id.text_money_center2)
    public TextView mTextMoneyCenter2;
    @BindView(R.id.text_money_center3)
    public TextView mTextMoneyCenter3;
    @BindView(R.id.text_title_center1)
    public TextView mTextTitleCenter1;
    @BindView(R.id.text_title_center2)
    public TextView mTextTitleCenter2;
    @BindView(R.id.text_title_center3)
    public TextView mTextTitleCenter3;
    @BindView(R.id.image_center_control)
    public ImageView mImgCenterControl;
    @BindView(R.id.mainBtnAccount)
    public RelativeLayout mMBtnBackupGroup;
    @BindView(R.id.mainBtnAdd)
    public RelativeLayout mMBtnInvoiceGroup;
    @BindView(R.id.group_btn_scan)
    public RelativeLayout mMBtnMobileBarcodeGroup;
    @BindView(R.id.group_btn_report)
    public RelativeLayout mMBtnSettingGroup;
    @BindView(R.id.group_btn_vip)
    public RelativeLayout mGroupVip;
    @BindView(R.id.list_view)
    public RecyclerView mListView;

    /**
     * Floating image ad. refreshImageAd shows or hides it, and it stays GONE for English, when
     * keyHideHomeAD is set, or when no showable ad exists.
     */
    @BindView(R.id.img_ad)
    public ImageView mImageAD;

    /**
     * Reused as a toast banner by showToastAd. Its current visibility decides whether a new toast
     * may be shown.
     */
    @BindView(R.id.text_notify)
    public TextView mTextToastAD;
    @BindView(R.id.guideline)
    public Guideline mGuidelineList;

    /**
     * The broadcast close button only marks the notice clicked and hides it. The broadcast text
     * opens the link; showBroadcast wires both.
     */
    @BindView(R.id.button_broadcast)
    public Button mBtnBroadcast;
    @BindView(R.id.text_broadcast)
    public TextView mTextBroadcast;
    @BindView(R.id.group_broadcast)
    public ConstraintLayout mGroupBroadcast;
    @BindView(R.id.group_record)
    public ConstraintLayout mGroupRecord;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder;
    /**
     * Created in initData, which runs in onCreate before onCreateView, so it is non-null when
     * initRecyclerView attaches it. It holds the report rows, the day's records and an optional
     * leading ad row.
     */
    public HomeRecAdapter recAdapter = null;
    /**
     * Also created in initData. The null checks in updateMoneySummary and loadMonthRecords only
     * matter if those methods run before onCreate has finished.
     */
    public HomeViewModel viewModel = null;
    /**
     * The day whose records are listed and whose month is shown in the header. It changes on a day
     * tap, and it is also the default date handed to a new entry.
     */
    public Date displayDate = null;
    /**
     * Follows calendar paging through onMonthChanged and feeds the day markers. It can therefore
     * point at a different month than displayDate.
     */
    public Date selectedDate = null;
    /**
     * Measured list height. Zero means it has not been captured yet, and once it is set, later
     * layout passes leave it alone.
     */
    public int listHeight = 0;
    /**
     * Index picked in the language dialog. -1 means nothing has been picked, which the OK handler
     * rejects.
     */
    public int langChoice = -1;
    /**
     * Kept as fields so applyTheme can recolor them and resetToToday can move the highlight. Both
     * are null until initCalendar runs.
     */
    public TodayDecorator todayDecorator = null;
    public SelectionDecorator selectionDecorator = null;
    /**
     * Created with the fragment itself, so loadMonthRecords can push marker data to it without a
     * null check.
     */
    public DayMarkers dayMarkers = new DayMarkers();

    /**
     * After unbind, the bound view fields are null. The ad, list-height and broadcast code check
     * for null views before touching them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout parameters come from the
        // host when the view is attached.
        final View view = inflater.inflate(R.layout.fragment_home, null);

        // Binding must come first, because every init call below reads the bound view fields.
        unbinder = ButterKnife.bind(HomeFragment.this, view);

        main.loadSettings(getActivity());
        // The order matters. initRecyclerView needs the adapter from initData, and initCalendar
        // must create the decorators before applyTheme recolors them.
        initRecyclerView();
        initBadges();
        initCalendar();

        applyTheme();
        // Both ad refreshes return early when their views or the activity are missing, so calling
        // them here during view creation is harmless.
        refreshImageAd();
        refreshBroadcast();

        return view;
    }

    /**
     * Applies the current theme's colors to the views of this fragment.
     */
    public final void applyTheme() {
        // Apply topMaskTint to img_top_mask drawable
        Drawable maskDrawable = getResources().getDrawable(R.drawable.home_topbg_mask);
        // The top mask is tinted with the theme's main background color. The icons below use the
        // button tint color instead.
        Drawable tintedMask = BitmapUtils.tintDrawable(maskDrawable, ThemeManager.getCurrentTheme().mainBgColor);
        mImgTopMask.setImageDrawable(tintedMask);

        // Set banner image for theme
        mImageBanner.setImageResource(ThemeManager.getCurrentTheme().homeBannerRes);

        // Tint icons
        mImgCenterControl.setImageDrawable(
                BitmapUtils.tintDrawable(mImgCenterControl.getDrawable(), ThemeManager.getCurrentTheme().buttonTintColor));
        // Icons are tinted from whatever drawable they currently hold. For that reason
        // setMoneyVisibility re-tints after swapping the center icon's resource.
        mImageCalendar.setImageDrawable(
                BitmapUtils.tintDrawable(mImageCalendar.getDrawable(), ThemeManager.getCurrentTheme().buttonTintColor));

        // Update calendar decorators with theme
        todayDecorator.applyTheme(getActivity());
        // applyTheme needs initCalendar to have run, since both decorators are dereferenced here.
        // handleActivityResult also calls it after a settings change.
        selectionDecorator.applyTheme(getActivity());

        // Update calendar text colors for contrast
        int calendarTextAppearance = ThemeManager.getCurrentTheme().isLightTheme
                ? R.style.CustomCalendarTextAppearanceLight
                : R.style.CustomCalendarTextAppearanceDark;
        int calendarWeekTextAppearance = ThemeManager.getCurrentTheme().isLightTheme
                ? R.style.CustomCalendarWeekTextAppearanceLight
                : R.style.CustomCalendarWeekTextAppearanceDark;
        // Light themes get the Light text styles and dark themes the Dark ones, so day and weekday
        // labels stay readable on the themed background.
        widget.setDateTextAppearance(calendarTextAppearance);
        widget.setWeekDayTextAppearance(calendarWeekTextAppearance);
        // This forces the already attached decorators to redraw with the colors they just took
        // from the theme.
        widget.invalidateDecorators();
    }

    /**
     * loadReports must run first, because the three sums read the results it loads. Each amount is
     * prefixed with main.currencyName.
     */
    public final void updateMoneySummary() {
        if (viewModel != null) {
            viewModel.loadReports();
            mTextMoneyCenter1.setText(main.currencyName + viewModel.getExpenseSum());
            mTextMoneyCenter2.setText(main.currencyName + viewModel.getIncomeSum());
            mTextMoneyCenter3.setText(main.currencyName + viewModel.getBalanceDisplay());
            // The third title switches between two balance labels depending on whether the view
            // model reports a budget for this context.
            if (!viewModel.hasBudget(getActivity())) {
                mTextTitleCenter3.setText(getString(R.string.home_center_balance));
            } else {
                mTextTitleCenter3.setText(getString(R.string.home_center_balance2));
            }
        }
    }

    /**
     * Called from onStart, and possibly from other screens. It returns early when the activity is
     * gone or finishing, because every step below needs a live context.
     */
    public void refreshData() {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // The locale is applied again before any text is set, so strings pick up a language chosen
        // in settings.
        main.setLocale(getActivity(), main.languageCode);
        updateMoneySummary();
        loadMonthRecords();
        if (recAdapter != null) {
            recAdapter.notifyDataSetChanged();
        }
        if (mTextDate != null) {
            mTextDate.setText(DateUtils.formatDate(displayDate, "yyyy/MM"));
        }

        // checkAutoBackup parses the interval with Integer.parseInt. A non-numeric setting would
        // throw, and this catch keeps the rest of the refresh intact.
        try {
            checkAutoBackup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records come from displayDate, while day markers come from selectedDate. After paging to
     * another month, the markers follow the visible page but the list stays on the tapped day.
     */
    public final void loadMonthRecords() {
        if (viewModel != null) {
            ArrayList<DataRec> arrRecs = viewModel.loadRecordsForDate(DateUtils.formatDate(displayDate));
            recAdapter.setRecords(arrRecs);

            // The view model returns a map keyed by date string, which DayMarkers applies to the
            // widget. The keys' format is defined by the view model.
            HashMap<String, Integer> loadedDates = viewModel.getDayMarkers(DateUtils.formatDate(selectedDate));
            dayMarkers.setStateDatas(widget, loadedDates);
            recAdapter.setReportItems(viewModel.getReports());
            // A single full refresh covers both the record rows and the report rows.
            recAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Settles the UI language before anything else is shown. onCreate calls this first.
     */
    public final void chooseLanguage() {
        String locale = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0).getLanguage();
        } else {
            locale = Locale.getDefault().getLanguage();
        }
        // A device language containing "zh" skips the dialog. The code from main.getDefaultLocale
        // is saved under keyLang before loadSettings reloads the settings.
        if (locale.indexOf("zh") >= 0) {
            main.languageCode = main.getDefaultLocale();//取得預設語系
            PrefUtils.putString(getActivity(), "keyLang", main.languageCode);
        }
        main.loadSettings(getActivity());

        // The picker appears only when no language code is known after loading. Null and empty are
        // treated the same.
        if (main.languageCode == null || main.languageCode.equalsIgnoreCase("")) {
            final String[] lang = getResources().getStringArray(R.array.listLangArray);
            // Reset before each dialog so a pick from an earlier dialog cannot be accepted without
            // a new tap.
            langChoice = -1;
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setSingleChoiceItems(lang, -1, (di, position) -> langChoice = position);
            ad.setTitle(getResources().getString(R.string.main_lang));
            ad.setPositiveButton("OK", (di, i) -> {
                String[] langValue = getResources().getStringArray(R.array.listLangValues);
                // A valid pick is stored under keyLang, then a restart message relaunches
                // HomeActivity and finishes the current activity so the new locale takes effect
                // everywhere.
                if (langChoice != -1 && langChoice < langValue.length) {
                    main.languageCode = langValue[langChoice];
                    PrefUtils.putString(getActivity(), "keyLang", main.languageCode);
                    di.cancel();
                    new AlertDialog.Builder(getActivity()).setTitle("Message")
                            .setMessage(getResources().getString(R.string.main_restart))
                            .setPositiveButton("OK", (di2, i2) -> {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), HomeActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }).show();
                } else {
                    // Pressing OK with nothing picked runs the whole check again, which shows a
                    // fresh dialog.
                    chooseLanguage();
                }
            });
            // Cancel saves no language. It still relaunches HomeActivity after the second message,
            // so the check runs again in the new instance.
            ad.setNegativeButton("Cancel", (di, i) -> {
                di.cancel();
                Analytics.logEvent(getActivity(),
                        "首次語言選擇-取消");
                new AlertDialog.Builder(getActivity()).setTitle("Message")
                        .setMessage(getResources().getString(R.string.main_restart2))
                        .setPositiveButton("OK", (di2, i2) -> {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }).show();
            });
            // Not cancelable, so back or an outside tap cannot dismiss it. Only OK or Cancel
            // leaves the dialog.
            ad.setCancelable(false);
            ad.create().show();
        }
    }

    /**
     * Runs at the end of onCreate so the view model and adapter exist before onCreateView and
     * initCalendar use them.
     */
    public final void initData() {
        viewModel = new HomeViewModel(getActivity());

        recAdapter = new HomeRecAdapter(getActivity());
        // Row taps go to handleListItemClick, which turns the adapter position into an ad, report
        // or record action.
        recAdapter.setItemClickListener(this::handleListItemClick);

        displayDate = new Date();
        // Both fields start as the same Date instance for now. They diverge once the user pages or
        // taps the calendar.
        selectedDate = displayDate;
    }

    /**
     * The indices are fixed by initBadges: 0 is the pay badge and 1 is the barcode badge. onResume
     * relies on this order.
     */
    public List<BadgeAttacher> badges;
    @BindView(R.id.button_pay_badge_view)
    public View mBadgePayView;
    @BindView(R.id.button_mobilebarcode_badge_view)
    public View mBadgeBarcodeView;

    /**
     * Each attacher pins a badge to the top-end corner of its target view. Counts are set later in
     * onResume.
     */
    public final void initBadges() {
        badges = new ArrayList<>();

        BadgeAttacher badgeAttacher = new BadgeAttacher(getActivity());
        badgeAttacher.bindTarget(mBadgePayView);
        badgeAttacher.setGravity(Gravity.TOP | Gravity.END);

        BadgeAttacher badgeAttacher2 = new BadgeAttacher(getActivity());
        badgeAttacher2.bindTarget(mBadgeBarcodeView);
        badgeAttacher2.setGravity(Gravity.TOP | Gravity.END);

        badges.add(badgeAttacher);
        badges.add(badgeAttacher2);
    }

    public final void initCalendar() {
        widget.setOnDateChangedListener(this);
        widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);

        Calendar instance = Calendar.getInstance();
        // Today starts selected. The browsable range set below is centered on the current month.
        widget.setSelectedDate(instance);

        // Paging is limited to six months either way from now. For example, on a day in March the
        // range runs from the same day in September of the previous year to the same day in
        // September.
        Calendar calStart = Calendar.getInstance();
        calStart.add(Calendar.MONTH, -6);

        Calendar calEnd = Calendar.getInstance();
        calEnd.add(Calendar.MONTH, 6);

        // 初始化 Decorator 並儲存引用
        todayDecorator = new TodayDecorator(getActivity());
        selectionDecorator = new SelectionDecorator(getActivity());

        // A single state edit applies the range, the week display and the locale's first weekday
        // together. handleActivityResult repeats only the first-day part after settings change.
        widget.state()
                .edit()
                .setMinimumDate(calStart)
                .setMaximumDate(calEnd)
                .setCalendarDisplayMode(CalendarMode.WEEKS)
                .setFirstDayOfWeek(DateUtils.firstDayOfWeek())
                .commit();

        // Only these two decorators are added here. Day markers are applied through
        // dayMarkers.setStateDatas rather than this call.
        widget.addDecorators(
                todayDecorator,
                selectionDecorator
        );
        // The initial markers use displayDate, which equals selectedDate at this point.
        dayMarkers.setStateDatas(widget, viewModel.getDayMarkers(DateUtils.formatDate(displayDate)));
        widget.setOnMonthChangedListener(this);
    }

    public final void initRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        mListView.setLayoutManager(llm);
        mListView.setAdapter(recAdapter);
        // Scrolls to the index the adapter reports as its record-header count, so the list opens
        // on the records rather than the report rows above them.
        mListView.scrollToPosition(recAdapter.getRecordHeaderCount());

        // Two paths try to capture the list height: this posted call and the layout listener
        // below. Both apply it only when the height is over 200 and listHeight is still 0, so
        // whichever sees a real height first wins.
        mListView.post(this::initListHeight);

        ViewTreeObserver vto = mListView.getViewTreeObserver();
        // The listener removes itself on its first call even when the height is too small, so it
        // fires only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mListView == null)
                    return;
                LogUtils.logPair("LedgerApp", "ListView Height: " + mListView.getHeight());

                mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // For example, a first layout of 150 px is ignored here, while a height of 900
                // sets listHeight and the adapter's item height to 900.
                if (mListView.getHeight() > 200 && listHeight <= 0) {
                    listHeight = mListView.getHeight();
                    recAdapter.setItemHeight(mListView.getHeight());
                    recAdapter.notifyDataSetChanged();
                }
            }
        });

        // The stored flag is passed straight in as the show argument. With no stored value, true
        // shows the amounts.
        boolean isHide = PrefUtils.getBoolean(getActivity(), "KEY_SHOW_MONEY", true);
        setMoneyVisibility(isHide);

        // The three amounts scale their text with a 0.3 factor, while the balance title uses plain
        // auto-size, so long numbers fit their columns.
        MarqueeUtils.enableAutoSizeText(mTextTitleCenter3);
        MarqueeUtils.enableScaledAutoSizeText(mTextMoneyCenter1, 0.3f);
        MarqueeUtils.enableScaledAutoSizeText(mTextMoneyCenter2, 0.3f);
        MarqueeUtils.enableScaledAutoSizeText(mTextMoneyCenter3, 0.3f);
    }

    /**
     * Posted from initRecyclerView. Its guard and 200 px rule match the layout listener, so the
     * height is set at most once.
     */
    private void initListHeight() {
        if (mListView == null)
            return;

        LogUtils.logPair("LedgerApp", "ListView Height: " + mListView.getHeight());

        if (mListView.getHeight() > 200 && listHeight <= 0) {
            listHeight = mListView.getHeight();
            recAdapter.setItemHeight(mListView.getHeight());
            recAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads totals, records and the header on every start, so changes made in screens opened
     * from here show up on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshData();
    }

    /**
     * badges is filled in onCreateView, which runs before onResume, so both indices exist here.
     */
    @Override
    public void onResume() {
        super.onResume();

        badges.get(0).setCount(NewBadgeManager.getUnreadCount(getActivity(), NewBadgeManager.NewBadgeMode.PayCenter));
        badges.get(1).setCount(NewBadgeManager.getNativeUnreadCount(getActivity(), NewBadgeManager.NewBadgeNativeMode.Barcode));

        // When the member feature is enabled, the VIP entry shows only for VIP members. Otherwise
        // it shows for any user the view model reports as logged in.
        if (MemberHelper.isMemberEnabled()) {
            mGroupVip.setVisibility(!MemberHelper.isVip() ? View.GONE : View.VISIBLE);
        } else {
            mGroupVip.setVisibility(!viewModel.isLoggedIn() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * One handler for every button on the screen. The ids listed here must match the case labels
     * below.
     */
    @OnClick({
            R.id.mainBtnAdd,
            R.id.mainBtnAccount,
            R.id.group_btn_scan,
            R.id.group_btn_report,
            R.id.group_btn_more,
            R.id.button_calendar,
            R.id.text_date,
            R.id.image_center_control,
            R.id.group_btn_vip,
            R.id.group_btn_barcode,
    })
    public void onViewClicked(View view) {
        // Every click vibrates before it is dispatched.
        main.vibrateAsync(getActivity());

        switch (view.getId()) {
            // The cast requires the host to be HomeActivity, unlike the more and barcode cases,
            // which check with instanceof first.
            case R.id.button_calendar:
                ((HomeActivity) getActivity()).switchToSecondPage();
                break;

            case R.id.text_date:
                resetToToday();
                break;

            // Opens a new entry in modeType 1, with exdate set to the tapped day so the entry
            // defaults to that date.
            case R.id.mainBtnAdd: {
                Analytics.logEvent(getActivity(), "首頁-記一筆");

                Intent intent = new Intent();
                intent.setClass(getActivity(), ExpenseManagerActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("kind", "1001");
                bundle.putInt("modeType", 1);
                bundle.putString("exdate", DateUtils.formatDate(displayDate, "yyyy/MM/dd"));
                bundle.putInt("Mode_Recording", ERecordMode.Normal.getValue());
                intent.putExtras(bundle);
                // Request code 1001 lets handleActivityResult finish the host after the entry when
                // main.quickEntry is set.
                getActivity().startActivityForResult(intent, 1001);
                break;
            }

            // Account management is started with kind "6" and request code 6001.
            case R.id.mainBtnAccount: {
                Analytics.logEvent(getActivity(), "首頁-帳戶管理");

                Intent intent = new Intent();
                intent.setClass(getActivity(), AccountActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("kind", "6");
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 6001);
                break;
            }

            case R.id.group_btn_scan:
                Analytics.logEvent(getActivity(), "首頁-掃描");
                startBarcodeScan();
                break;

            // The picker reports a row index from 0 to 5. Each row logs its own event and opens
            // its own screen with the current period's dates.
            case R.id.group_btn_report:
                new ReportPickerDialog().show(getActivity(), index -> {
                    Analytics.logEvent(getActivity(), "首頁-");
                    main.vibrateAsync(getActivity());

                    switch (index) {
                        case 0: {
                            Analytics.logEvent(getActivity(), "統計報表-年度圓餅圖");
                            // The yearly pie chart needs one of three conditions: the extended
                            // package, VIP status, or a recent HamiPassVerifier check.
                            if (UpdateChecker.isExPackage(getActivity())
                                    || MemberHelper.isVip()
                                    || HamiPassVerifier.isVerifiedRecently(getActivity())) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), PieChartActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putInt("piemode", PieChartActivity.PieMode.Year.getValue());
                                bundle.putString("kind", "-1");
                                bundle.putString("startDate", DateUtils.getYearDate(2));
                                bundle.putString("endDate", DateUtils.getYearDate(3));
                                bundle.putInt("add", 0);
                                intent.putExtras(bundle);
                                getActivity().startActivityForResult(intent, 1004);

                            } else {
                                // Otherwise, Traditional Chinese users get the VIP dialog and
                                // everyone else gets the purchase dialog with argument 1.
                                if (LanguageCheck.isTraditionalChinese()) {
                                    MemberHelper.createVipDialog(requireContext(), null).show();
                                } else {
                                    UpdateChecker.showBuyDialog(getActivity(), 1);
                                }
                            }
                            break;
                        }
                        case 1: {
                            Analytics.logEvent(getActivity(), "統計報表-分類圓餅圖");

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), PieChartActivity.class);

                            Bundle bundle = new Bundle();
                            // Rows 1 to 3 use the same month range, from DateUtils.getMonthDate
                            // with arguments 2 and 3. They differ in chart type, mode and kind.
                            bundle.putInt("piemode", PieChartActivity.PieMode.Month.getValue());
                            bundle.putString("kind", "-1");
                            bundle.putString("startDate", DateUtils.getMonthDate(getActivity(), 2));
                            bundle.putString("endDate", DateUtils.getMonthDate(getActivity(), 3));
                            bundle.putInt("add", 0);
                            intent.putExtras(bundle);
                            getActivity().startActivityForResult(intent, 1004);
                            break;
                        }
                        case 2: {
                            Analytics.logEvent(getActivity(), "統計報表-月長條圖");

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), BarChartActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("kind", "-1");
                            bundle.putInt("mode", 1);
                            bundle.putString("startDate", DateUtils.getMonthDate(getActivity(), 2));
                            bundle.putString("endDate", DateUtils.getMonthDate(getActivity(), 3));
                            bundle.putInt("add", 0);
                            intent.putExtras(bundle);
                            getActivity().startActivityForResult(intent, 1004);
                            break;
                        }
                        case 3: {
                            Analytics.logEvent(getActivity(), "統計報表-日長條圖");

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), BarChartActivity.class);

                            Bundle bundle = new Bundle();
                            // The daily bar chart adds type 1 and uses kind "1", where the monthly
                            // bar chart uses kind "-1".
                            bundle.putString("kind", "1");
                            bundle.putInt("type", 1);
                            bundle.putInt("mode", 1);
                            bundle.putString("startDate", DateUtils.getMonthDate(getActivity(), 2));
                            bundle.putString("endDate", DateUtils.getMonthDate(getActivity(), 3));
                            bundle.putInt("add", 0);
                            intent.putExtras(bundle);
                            getActivity().startActivityForResult(intent, 1004);
                            break;
                        }

                        case 4: {
                            Analytics.logScreen(getActivity(), "分類管理-專案管理");

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ItemActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("startDate", DateUtils.getMonthDate(getActivity(), 2));
                            bundle.putString("endDate", DateUtils.getMonthDate(getActivity(), 3));
                            intent.putExtras(bundle);
                            // Unlike the other rows, this one starts from the fragment, so the
                            // result comes back to the fragment rather than straight to the host
                            // activity.
                            startActivityForResult(intent, 6001);
                            break;
                        }
                        case 5: {
                            Analytics.logEvent(getActivity(), "首頁-預算管理");

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), BudgetActivity.class);

                            Bundle bundle = new Bundle();
                            // Budget management is started with kind "5", the current month range
                            // and request code 5001.
                            bundle.putString("kind", "5");
                            bundle.putInt("type", 1);
                            bundle.putString("startDate", DateUtils.getMonthDate(getActivity(), 2));
                            bundle.putString("endDate", DateUtils.getMonthDate(getActivity(), 3));
                            intent.putExtras(bundle);
                            getActivity().startActivityForResult(intent, 5001);
                            break;
                        }
                    }
                });
                break;

            case R.id.group_btn_more:
                // Marking the pay center seen here lowers the count that onResume puts on badge 0
                // the next time it runs.
                NewBadgeManager.markSeen(getActivity(), NewBadgeManager.NewBadgeMode.PayCenter);
                Analytics.logEvent(getActivity(), "首頁-更多");

                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).openDrawer();
                }
                break;

            // Toggles on visibility. When the amounts are shown, isShown is true, so false is
            // saved and the amounts are hidden. isShown is read twice but is unchanged in between,
            // because the preference write does not touch the view.
            case R.id.image_center_control:
                PrefUtils.putBoolean(getActivity(), "KEY_SHOW_MONEY", !mTextMoneyCenter1.isShown());
                setMoneyVisibility(!mTextMoneyCenter1.isShown());
                break;

            case R.id.group_btn_vip: {
                Analytics.logEvent(getActivity(), "首頁-VIP專區");

                // A remote flag picks between two article addresses. The theme picks the style
                // value, and the two variants use different names for the dark style.
                boolean newVipEnabled = RemoteConfigHelper.isVipArticles2Enabled();

                String url = newVipEnabled
                        ? "https://www.ledger-app.example/vip-article/index2?style=" + (!ThemeManager.getCurrentTheme().isLightTheme ? "css-dark" : "css-light")
                        : "https://www.ledger-app.example/vip-article/index?style=" + (!ThemeManager.getCurrentTheme().isLightTheme ? "css-night" : "css-light");

                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewController.class);
                intent.putExtra("KEYS_URL", url);
                intent.putExtra("KEYS_TITLE", "VIP專區");
                startActivity(intent);
                break;
            }

            case R.id.group_btn_barcode:
                // Marks the barcode badge seen, then asks the host to open the scanner only when
                // it is HomeActivity.
                NewBadgeManager.markNativeSeen(getActivity(), NewBadgeManager.NewBadgeNativeMode.Barcode);
                Analytics.logEvent(getActivity(), "首頁-手機條碼");

                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).openBarcodeScanner();
                }
                break;
        }
    }

    /**
     * A long press on the add button opens the entry screen in modeType 2 without a preset date.
     */
    @OnLongClick({R.id.mainBtnAdd})
    public boolean onLongItemClick(View view) {
        main.vibrateAsync(getActivity());

        Intent intent = new Intent();
        intent.setClass(getActivity(), ExpenseManagerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("modeType", 2);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 1001);
        // Returning true consumes the long press, so the regular click handler does not also run.
        return true;
    }


    /**
     * Maps a tapped adapter position in order: an optional ad row first, then report rows, then
     * the day's records.
     */
    private void handleListItemClick(View view, int position) {

        int actualPosition = position;

        // When the adapter shows an ad, position 0 is the ad and every later row shifts down by
        // one, which actualPosition accounts for.
        if (recAdapter.shouldShowAd(getActivity())) {
            if (position == 0) {
                AdInfo adInfo = ProcessStateModule.getAd(getActivity());
                if (adInfo == null) {
                    return;
                }
                Analytics.logEvent(getActivity(),
                        "點擊廣告-原生廣告," +
                                "標題:" + adInfo.getTitle() + ", 連結:" + adInfo.getLink());

                // If the ad needs login and no cloud token exists, the redirect URL is saved and
                // the login screen opens instead of the ad link.
                if (ProcessStateModule.needsLogin(getActivity())
                        && PrefUtils.isEmpty(CWCloudManager.getToken(getActivity()))) {
                    PrefUtils.saveUrl(getActivity(), adInfo.getRedirectUrl());

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else if (!ProcessStateModule.isShowable(getActivity())) {
                    return;
                } else {
                    Uri uri = Uri.parse(adInfo.getLink());
                    UriAction action = new UriAction(uri);
                    // UriAction tries to handle the link first. Only when it reports failure is
                    // the link opened in the in-app web view.
                    if (!action.open(getActivity())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebViewController.class);
                        intent.putExtra("KEYS_URL", adInfo.getLink());
                        intent.putExtra("KEYS_TITLE", adInfo.getPageTitle());
                        startActivity(intent);
                    }
                }
                // Reached after both the login path and the open path, so an ad is marked clicked
                // in both cases.
                ProcessStateModule.markClicked(getActivity());
                return;
            } else {
                actualPosition = position - 1;
            }
        }

        // Report rows are checked against the raw position, while the day, week, month or year
        // choice uses actualPosition.
        if (position < recAdapter.getReportCount(getActivity())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), RecordActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("wedget", 1);
            // Index 0 opens today (mode 1001), 1 the week (1002), 2 the month (1003) and 3 the
            // year (1004). Any other index opens RecordActivity with only the wedget flag set.
            if (actualPosition == 0) {
                Analytics.logEvent(getActivity(), "首頁-本日明細");

                bundle.putInt("mode", 1001);
                bundle.putString("startDate", DateUtils.getDayDate(0));
                bundle.putString("endDate", DateUtils.getDayDate(0));
                bundle.putInt("dateAdd", 0);

            } else if (actualPosition == 1) {
                Analytics.logEvent(getActivity(), "首頁-本週明細");

                bundle.putInt("mode", 1002);
                bundle.putString("startDate", DateUtils.getWeekDate(2));
                bundle.putString("endDate", DateUtils.getWeekDate(3));
                bundle.putInt("dateAdd", 0);
            } else if (actualPosition == 2) {
                Analytics.logEvent(getActivity(), "首頁-本月明細");

                bundle.putInt("mode", 1003);
                bundle.putString("startDate", DateUtils.getMonthDate(getActivity(), 2));
                bundle.putString("endDate", DateUtils.getMonthDate(getActivity(), 3));
                bundle.putInt("dateAdd", 0);
            } else if (actualPosition == 3) {
                Analytics.logEvent(getActivity(), "首頁-本年明細");

                bundle.putInt("mode", 1004);
                bundle.putString("startDate", DateUtils.getYearDate(2));
                bundle.putString("endDate", DateUtils.getYearDate(3));
                bundle.putInt("dateAdd", 0);
            }

            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, 2001);
        } else {
            // Record rows follow the report rows. For example, with a report count of 4, position
            // 6 maps to record index 2, and an index past the end is ignored.
            int recPosition = position - recAdapter.getReportCount(getActivity());
            if (recPosition >= recAdapter.getRecords().size()) {
                return;
            }

            DataRec item = recAdapter.getRecords().get(recPosition);
            // A SubKindID of 0 opens no editor. It only shows a hint dialog built from the
            // record's Remark.
            if (item.SubKindID == 0) {

                final String message = String.format(getActivity().getString(R.string.dlg_trans_hint), item.Remark);
                DialogHelper.showAlertDialog(getActivity(), getString(R.string.alert_title), message);

            } else if (item.Type == 1) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExpenseManagerActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("mode", "1");
                bundle.putString("modeid", Integer.toString(item.ID));
                bundle.putInt("modeType", 1);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 1001);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExpenseManagerActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("mode", "1");
                bundle.putString("modeid", Integer.toString(item.ID));
                bundle.putInt("modeType", 2);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 1002);
            }
        }
    }

    /**
     * Shows a reminder when the days since main.backupTime reach the interval setting. The
     * interval is a string, and the sign of the day count is ignored.
     */
    public final void checkAutoBackup() {
        long now = System.currentTimeMillis();
        long minusDay = DateUtils.daysBetween(now, main.backupTime);

        // For example, with interval "7" and a last backup 9 days ago, 9 >= 7 and the prompt shows
        // while main.lastTime is 0. Interval "0" disables the reminder.
        if (Integer.parseInt(main.autoBackupInterval) != 0 &&
                Math.abs(minusDay) >= Integer.parseInt(main.autoBackupInterval) &&
                main.lastTime == 0) {//自動提醒
            //not backuped yet and not skip this time
            Analytics.logEvent(getActivity(), "備份提醒");

            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.main_backuphint))
                    .setMessage(getResources().getString(R.string.main_autobackup)
                            .replace("{day}", main.autoBackupInterval))
                    .setPositiveButton(getResources().getString(R.string.main_backupnow),
                            (di, i) -> {
                                // The backup clock is reset before the account dialog opens, so
                                // the reminder stops counting from the old date even if the backup
                                // later fails.
                                main.backupTime = System.currentTimeMillis();
                                PrefUtils.putLong(getActivity(), "keyBackupTime", main.backupTime);
                                CWCloudManager backup = new CWCloudManager(getActivity());
                                backup.showAccountDialog(getActivity(), new BackupCallback() {
                                    @Override
                                    public void onSuccess(String message) {
                                        // On success the host's fragments are refreshed, which
                                        // assumes the host is HomeActivity. A failure is only
                                        // logged.
                                        Analytics.logEvent(getActivity(), "備份提醒-備份成功");
                                        ((HomeActivity) getActivity()).refreshFragments();
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        Analytics.logEvent(getActivity(), "備份提醒-備份失敗");
                                    }
                                });
                            }).setNegativeButton(getResources().getString(R.string.main_backupskip),
                    (di, i) -> {
                        Analytics.logEvent(getActivity(), "備份提醒-跳過這次");
                        // Setting main.lastTime to 1 makes the lastTime == 0 check fail on later
                        // refreshes, so the prompt stays away while the value stays 1.
                        main.lastTime = 1;
                    }).setNeutralButton(getResources().getString(R.string.main_backupsetting),
                    (di, i) -> {
                        Analytics.logEvent(getActivity(), "備份提醒-調整提醒");
                        // The settings button also suppresses the prompt, then opens backup
                        // settings with request code 4001, which handleActivityResult reloads on
                        // RESULT_OK.
                        main.lastTime = 1;
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SettingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("kind", "backup");
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 4001);
                        // Saves the backup hint string through PrefUtils.saveUrl right after the
                        // settings screen is started.
                        PrefUtils.saveUrl(getActivity(),
                                getString(R.string.main_backupsettinghint));
                    }).show();
        }
    }

    /**
     * Paging changes only selectedDate, so the markers and header move to the visible month while
     * the listed records stay on displayDate.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        selectedDate = date.getDate();
        loadMonthRecords();
        mTextDate.setText(DateUtils.formatDate(selectedDate, "yyyy/MM"));
    }

    /**
     * A tap redraws the decorators and moves displayDate, which reloads the records. It then
     * scrolls to the header-count position so the day's records sit at the top.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        widget.invalidateDecorators();

        displayDate = date.getDate();
        mTextDate.setText(DateUtils.formatDate(displayDate, "yyyy/MM"));
        loadMonthRecords();
        ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(recAdapter.getRecordHeaderCount(), 0);
    }

    /**
     * Takes the result codes of screens started from here. Each request code is checked on its
     * own, and other codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 9001, any result other than RESULT_OK finishes the host activity.
        if (requestCode == 9001) {
            if (resultCode != Activity.RESULT_OK) {
                getActivity().finish();
            }
        }

        //reload the settings.
        if (requestCode == 4001) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // After settings return OK, the background, language and back-exit flags are
                    // read straight from default preferences, with defaults "0", "" and false.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    main.bgColor = prefs.getString("keyBG", "0");
                    main.languageCode = prefs.getString("keyLang", "");
                    main.backExit = prefs.getBoolean("keyBackExit", false);
                    main.setLocale(getActivity(), main.languageCode);
                    // The first day of the week may depend on the new locale, so it is recommitted
                    // before applyTheme recolors the views. Any exception only prints a stack
                    // trace.
                    widget.state().edit().setFirstDayOfWeek(DateUtils.firstDayOfWeek()).commit();

                    // Reapply theme colors
                    applyTheme();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With quickEntry on, returning from the entry screen under request code 1001 finishes the
        // activity whatever the result code. The barcode scan uses the same code.
        if (requestCode == 1001) {
            if (main.quickEntry) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * The scan reuses the entry screen in modeType 1 with the QR scan flag set.
     */
    public final void startBarcodeScan() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ExpenseManagerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("modeType", 1);
        bundle.putBoolean("modeQRCodeScan", true);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 1001);
    }

    /**
     * The order is: language first, then settings and locale, then the version check, and finally
     * initData so onCreateView finds the view model and adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chooseLanguage();

        main.sharedText = getActivity().getPackageName();

        main.loadSettings(getActivity());
        main.setLocale(getActivity(), main.languageCode);

        // Runs only when the stored alert version differs from the app_ver string, which means a
        // fresh install or a version change.
        if (!main.alertVersion.equalsIgnoreCase(getResources().getString(R.string.app_ver))) {
            // Resetting the backup clock here pushes the next reminder a full interval past the
            // version change.
            main.backupTime = System.currentTimeMillis();
            PrefUtils.putLong(getActivity(), "keyBackupTime", main.backupTime);
            // An empty stored version, or one that lacks the hint_filter_app_ver text, shows the
            // update dialog.
            if (PrefUtils.isEmpty(main.alertVersion)
                    || main.alertVersion.indexOf(getResources().getString(R.string.hint_filter_app_ver)) < 0) {
                Analytics.logEvent(getActivity(), "顯示版本更新資訊");
                if (DialogHelper.isValidActivity(getActivity()))
                    new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.soft_vertitle))
                            .setMessage(getResources().getString(R.string.soft_verinfo))
                            .setPositiveButton(getResources().getString(R.string.menu_mark),
                                    (di, i) -> {
                                        Analytics.logEvent(getActivity(),
                                                "顯示版本更新資訊-前往打氣");
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id="
                                                        + getActivity().getPackageName()));
                                        startActivity(intent);
                                    })
                            .setNegativeButton("OK", (di, i) -> {
                                Analytics.logEvent(getActivity(),
                                        "顯示版本更新資訊-略過");
                            }).show();
                // The database is backed up only when a previous version was recorded, so a fresh
                // install with an empty value skips it. The dialog does not block, so this runs
                // while it is showing.
                if (!PrefUtils.isEmpty(main.alertVersion)) {
                    DBMethod db = new DBMethod();
                    db.backupAll(getActivity());
                }

                PrefUtils.putString(getActivity(), "keyAlertVer", getResources().getString(R.string.app_ver));
                main.alertVersion = getResources().getString(R.string.app_ver);
            } else {
                // In the filtered case only the stored preference is updated. main.alertVersion
                // keeps its old value in memory.
                PrefUtils.putString(getActivity(), "keyAlertVer", getResources().getString(R.string.app_ver));
            }
        }

        initData();
    }

    /**
     * Shows the current toast ad when one is showable, wires its click, and hides it again after
     * the ad's delay.
     */
    public void showToastAd() {
        // A toast already on screen is not shown again. Missing activity or view also stops here.
        if (getActivity() == null || mTextToastAD == null || mTextToastAD.isShown()) {
            LogUtils.logPair("API", "NULL can't Show Toast AD!!");
            return;
        }

        // Runs on the UI thread so the view changes and the Handler below are tied to the main
        // looper.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdInfo ad = ToastAdManager.getAd(getActivity());
                if (ad != null &&
                        ToastAdManager.isShowable(getActivity())) {
                    try {
                        Analytics.logEvent(getActivity(),
                                "顯示廣告-Toast廣告," +
                                        "標題:" + ad.getTitle() + ", 連結:" + ad.getLink());

                        LogUtils.logPair("API", "Show Toast AD!");
                        mTextToastAD.setVisibility(View.VISIBLE);

                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_up);
                        mTextToastAD.startAnimation(anim);
                    } catch (Exception e) {
                        mTextToastAD.setVisibility(View.VISIBLE);
                    }

                    // The click follows the same order as the list ad: login when a token is
                    // required and missing, otherwise mark the click, hide if the ad is used up,
                    // then open the link.
                    mTextToastAD.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.logEvent(getActivity(),
                                    "點擊廣告-Toast廣告," +
                                            "標題:" + ad.getTitle() + ", 連結:" + ad.getLink());

                            if (ToastAdManager.needsLogin(getActivity())
                                    && PrefUtils.isEmpty(CWCloudManager.getToken(getActivity()))) {
                                PrefUtils.saveUrl(getActivity(), ad.getRedirectUrl());

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            } else {
                                ToastAdManager.markClicked(getActivity());

                                if (!ToastAdManager.isShowable(getActivity())) {
                                    try {
                                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
                                        mTextToastAD.startAnimation(anim);
                                        LogUtils.logPair("API", "Hide Toast AD!!");
                                        mTextToastAD.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        mTextToastAD.setVisibility(View.GONE);
                                    }
                                }

                                Uri uri = Uri.parse(ad.getLink());
                                UriAction action = new UriAction(uri);
                                if (!action.open(getActivity())) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), WebViewController.class);
                                    intent.putExtra("KEYS_URL", ad.getLink());
                                    intent.putExtra("KEYS_TITLE", ad.getPageTitle());
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                    try {
                        mTextToastAD.setText(ad.getTitle());

                        // The auto-hide is scheduled only if the view is really on screen after
                        // being made visible. For example, a delay of 8 seconds posts the hide
                        // 8000 ms later.
                        if (ad.getDelaySeconds() > 0 &&
                                mTextToastAD.isShown()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The hide runs later, so it first checks the activity still
                                    // exists and is not finishing.
                                    if (getActivity() == null || getActivity().isFinishing())
                                        return;

                                    try {
                                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
                                        mTextToastAD.startAnimation(anim);
                                        LogUtils.logPair("API", "Hide Toast AD!!");
                                        mTextToastAD.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        mTextToastAD.setVisibility(View.GONE);
                                    }
                                }
                            }, ad.getDelaySeconds() * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no showable ad, the toast view is hidden rather than left with stale
                    // text.
                    LogUtils.logPair("API", "Hide Toast AD!!");
                    mTextToastAD.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hidden for English, for a missing view or activity, and when keyHideHomeAD is true.
     * Otherwise visibility depends on the ad manager.
     */
    public void refreshImageAd() {
        if (mImageAD == null
                || getActivity() == null
                || main.language == main.ELanguage.ENG) {
            if (mImageAD != null) {
                mImageAD.setVisibility(View.GONE);
            }
            return;
        }

        if (PrefUtils.getBoolean(getActivity(), "keyHideHomeAD", false)) {
            mImageAD.setVisibility(View.GONE);
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdInfo ad = ImageAdManager.getAd(getActivity());
                if (ad != null &&
                        ImageAdManager.isShowable(getActivity())) {
                    mImageAD.setVisibility(View.VISIBLE);
                    mImageAD.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.logEvent(getActivity(),
                                    "點擊廣告-浮球廣告," +
                                            "標題:" + ad.getTitle() + ", 連結:" + ad.getLink());

                            if (ImageAdManager.needsLogin(getActivity())
                                    && PrefUtils.isEmpty(CWCloudManager.getToken(getActivity()))) {
                                PrefUtils.saveUrl(getActivity(), ad.getRedirectUrl());

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            } else {
                                ImageAdManager.markClicked(getActivity());

                                if (!ImageAdManager.isShowable(getActivity())) {
                                    try {
                                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
                                        mImageAD.startAnimation(anim);
                                        mImageAD.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        mImageAD.setVisibility(View.GONE);
                                    }
                                }

                                Uri uri = Uri.parse(ad.getLink());
                                UriAction action = new UriAction(uri);
                                if (!action.open(getActivity())) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), WebViewController.class);
                                    intent.putExtra("KEYS_URL", ad.getLink());
                                    intent.putExtra("KEYS_TITLE", ad.getPageTitle());
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    try {
                        // The image follows the theme: the light URL for light themes and the dark
                        // URL otherwise, loaded by Picasso.
                        String url = ThemeManager.isLightTheme() ?
                                ad.getLightImageUrl() : ad.getDarkImageUrl();

                        Picasso.get().load(url).into(mImageAD);

                        // The same delayed hide as the toast: only when the image is on screen and
                        // the delay is positive.
                        if (ad.getDelaySeconds() > 0 &&
                                mImageAD.isShown()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null || getActivity().isFinishing())
                                        return;

                                    try {
                                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
                                        mImageAD.startAnimation(anim);
                                        mImageAD.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        mImageAD.setVisibility(View.GONE);
                                    }
                                }
                            }, ad.getDelaySeconds() * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no showable ad, the image view is hidden.
                    mImageAD.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The argument means show. initRecyclerView passes the saved preference, and the center
     * control passes the toggled value.
     */
    public final void setMoneyVisibility(boolean isShow) {
        mImgCenterControl.setImageResource(isShow ? R.drawable.show_money : R.drawable.hide_money);
        // The new icon resource is set first, then re-tinted, because the tint reads whatever
        // drawable the view currently holds.
        mImgCenterControl.setImageDrawable(
                BitmapUtils.tintDrawable(mImgCenterControl.getDrawable(), ThemeManager.getCurrentTheme().buttonTintColor));

        // INVISIBLE keeps each label's space, so hiding the amounts does not shift the surrounding
        // layout.
        mTextTitleCenter1.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextTitleCenter2.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextTitleCenter3.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextMoneyCenter1.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextMoneyCenter2.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextMoneyCenter3.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Skips when the activity or the broadcast group is missing. Otherwise it posts showBroadcast
     * to the UI thread.
     */
    public void refreshBroadcast() {
        if (getActivity() == null || mGroupBroadcast == null)
            return;

        getActivity().runOnUiThread(() -> showBroadcast());
    }

    /**
     * Shows the latest notice with two click targets, then hides it after its delay, using the
     * same pattern as the other ads.
     */
    private void showBroadcast() {
        AdInfo ad = BroadcastAdManager.getAd(getActivity());
        if (ad != null &&
                BroadcastAdManager.isShowable(getActivity())) {
            // A display event is logged each time a showable notice is put on screen.
            Analytics.logEvent(getActivity(),
                    "顯示廣告-最新公告," +
                            "標題:" + ad.getTitle() + ", 連結:" + ad.getLink());

            mGroupBroadcast.setVisibility(View.VISIBLE);
            // Tapping the text can open the login screen or the link. Tapping the button below
            // only counts a click and hides the notice once it is no longer showable.
            mTextBroadcast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent(getActivity(),
                            "點擊廣告-最新公告," +
                                    "標題:" + ad.getTitle() + ", 連結:" + ad.getLink());

                    if (BroadcastAdManager.needsLogin(getActivity())
                            && PrefUtils.isEmpty(CWCloudManager.getToken(getActivity()))) {
                        PrefUtils.saveUrl(getActivity(), ad.getRedirectUrl());

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        BroadcastAdManager.markClicked(getActivity());

                        if (!BroadcastAdManager.isShowable(getActivity())) {
                            try {
                                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
                                mGroupBroadcast.startAnimation(anim);
                                mGroupBroadcast.setVisibility(View.GONE);
                            } catch (Exception e) {
                                mGroupBroadcast.setVisibility(View.GONE);
                            }
                        }

                        Uri uri = Uri.parse(ad.getLink());
                        UriAction action = new UriAction(uri);
                        if (!action.open(getActivity())) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebViewController.class);
                            intent.putExtra("KEYS_URL", ad.getLink());
                            intent.putExtra("KEYS_TITLE", ad.getPageTitle());
                            startActivity(intent);
                        }
                    }
                }
            });

            mBtnBroadcast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastAdManager.markClicked(getActivity());

                    if (!BroadcastAdManager.isShowable(getActivity())) {
                        try {
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
                            mGroupBroadcast.startAnimation(anim);
                            mGroupBroadcast.setVisibility(View.GONE);
                        } catch (Exception e) {
                            mGroupBroadcast.setVisibility(View.GONE);
                        }
                    }
                }
            });

            try {
                mTextBroadcast.setText(ad.getTitle());

                // Auto-hide needs a positive delay and a visible group. The delay is multiplied by
                // 1000 to get milliseconds.
                if (ad.getDelaySeconds() > 0 &&
                        mGroupBroadcast.isShown()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing())
                                return;

                            try {
                                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
                                mGroupBroadcast.startAnimation(anim);
                                mGroupBroadcast.setVisibility(View.GONE);
                            } catch (Exception e) {
                                mGroupBroadcast.setVisibility(View.GONE);
                            }
                        }
                    }, ad.getDelaySeconds() * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no showable notice, the whole group, button and text, is hidden.
            mGroupBroadcast.setVisibility(View.GONE);
        }
    }


    /**
     * Moves both dates back to today. Unlike a day tap, it also moves the calendar page and the
     * selection decorator itself.
     */
    public void resetToToday() {
        displayDate = new Date();
        selectedDate = displayDate;

        Calendar today = Calendar.getInstance();
        // When the view is unbound, only the two date fields change, and the next refreshData
        // shows them.
        if (widget != null) {
            // The decorator's date is set before the calendar is redrawn, so the highlight lands
            // on today. Records, day markers and the header text are reloaded after the redraw.
            selectionDecorator.setSelectedDate(displayDate);
            widget.setCurrentDate(today);
            widget.setSelectedDate(today);
            widget.invalidateDecorators();
            widget.invalidate();
            // displayDate and selectedDate are equal here, so the records and the markers both
            // come from today.
            loadMonthRecords();
            mTextDate.setText(DateUtils.formatDate(displayDate, "yyyy/MM"));
        }
    }

}
