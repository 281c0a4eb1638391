/*
 * Shows income and expense rows from rec_table as a filtered list, lets the user narrow, sort and
 * re-query it, and opens, maps or deletes a chosen row. onCreate loads the kind, sub-kind,
 * income-kind, account and item lookups through loadLookupData. It then either opens
 * showSearchDialog or calls queryRecords with the launch extras. queryRecords copies its bundle
 * into the filter fields, builds a parameterised SQL query and fills fifteen parallel record
 * lists, which RecordAdapter renders by position. selectedPosition indexes those lists for the
 * click, menu, edit-result and delete paths, so removal and clearing touch all fifteen together.
 * Horizontal flings in modes 1001 to 1004 relaunch the activity with the adjacent period's range.
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.MarqueeUtils;
import valneria.utils.PrefUtils;
import valneria.view.PullToRefreshListView;

import app.feature.AppLockHelper;
import app.feature.LanguageCheck;
import app.feature.WidgetUpdater;
import analytics.Analytics;
import valneria.helper.database.DatabaseHelper;
import app.theme.ThemeManager;
import app.theme.ThemedActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * State is held in fields shared by the listeners, the adapter and the gesture class rather than
 * passed as arguments, so every path reads and writes the same filter fields and record lists.
 */
public class RecordActivity extends ThemedActivity {

    private ListView listView;
    /**
     * Row ids from column 0 of rec_table, one per displayed row. RecordAdapter takes its count and
     * items from this list, and the other record lists are read at the same positions.
     */
    private ArrayList<Integer> recordIds = new ArrayList<>();
    private ArrayList<String> recordTypes = new ArrayList<>();
    private ArrayList<String> recordLabels = new ArrayList<>();
    private ArrayList<String> recordMoneys = new ArrayList<>();
    private ArrayList<String> recordDates = new ArrayList<>();
    private ArrayList<String> recordKindNames = new ArrayList<>();
    private ArrayList<String> recordKindsNames = new ArrayList<>();
    private ArrayList<String> recordNotes = new ArrayList<>();
    private ArrayList<String> recordAccountIds = new ArrayList<>();
    private ArrayList<String> recordCategories = new ArrayList<>();
    private ArrayList<String> recordLocations = new ArrayList<>();
    private ArrayList<String> recordTransFlags = new ArrayList<>();
    /**
     * Per-row rate from cursor column 19, with 0 replaced by 1 so a row without a rate counts at
     * face value. Both the list total and each row's label use it.
     */
    private ArrayList<Float> recordRates = new ArrayList<>();
    private ArrayList<String> recordPhotos = new ArrayList<>();
    private ArrayList<String> recordRemarks = new ArrayList<>();

    /**
     * Expense kind lookups from kind_table in descending sort order. kindNames, kindIds and
     * kindExtras share indexes, so main.findLabel is given an id list and a same-indexed value
     * list to map a kind id to its name or extra value.
     */
    private List<String> kindNames = new ArrayList<>();
    /**
     * Copy of kindNames with "----" inserted at position 0 for the search spinner. Spinner
     * position p maps to kindIds at p - 1, and position 0 means no kind filter.
     */
    private List<String> kindNamesForSpinner = new ArrayList<>();
    private List<String> kindInNamesForSpinner = new ArrayList<>();
    private List<Integer> kindIds = new ArrayList<>();
    private List<String> kindExtras = new ArrayList<>();
    /**
     * Expense sub-kind names from column 2 of kinds_table, paired by index with the ids from
     * column 0.
     */
    private List<String> kindsNames = new ArrayList<>();
    private List<Integer> kindsIds = new ArrayList<>();
    /**
     * Account lookups: names from column 1, ids from column 0, extras from column 4 and currencies
     * from column 2 of acc_table. deleteRecord treats an accountExtras entry as the value it
     * adjusts and writes back to accMoney. onActivityResult parses an accountCurrencies entry as a
     * row's rate.
     */
    private List<String> accountNames = new ArrayList<>();
    private List<String> accountNamesForSpinner = new ArrayList<>();
    private List<Integer> accountIds = new ArrayList<>();
    private List<String> accountExtras = new ArrayList<>();
    private List<String> accountCurrencies = new ArrayList<>();

    /**
     * Item lookups from item_table, used only to name an item filter in the condition header.
     */
    private List<String> itemNames = new ArrayList<>();
    private List<Integer> itemIds = new ArrayList<>();

    /**
     * Income-side counterparts of the kind and sub-kind lookups, read from in_kind_table and
     * in_kinds_table with the same column positions as the expense tables.
     */
    private List<String> inKindNames = new ArrayList<>();
    private List<Integer> inKindIds = new ArrayList<>();
    private List<String> inKindExtras = new ArrayList<>();
    private List<String> inKindsNames = new ArrayList<>();
    private List<Integer> inKindsIds = new ArrayList<>();

    /**
     * Each cursor is opened and closed inside the method that loops over it. Keeping them as
     * fields only means a later call overwrites the previous reference.
     */
    private Cursor recordCursor;
    private Cursor kindCursor;
    private Cursor kindsCursor;
    private Cursor inKindCursor;
    private Cursor inKindsCursor;
    private Cursor accountCursor;
    private Cursor itemCursor;

    /**
     * The launching intent. It is returned with RESULT_OK on back, and the empty-image shortcut
     * reuses it with ExpenseManagerActivity as the target.
     */
    private Intent resultIntent;
    /**
     * Launch extras. The swipe handler writes the next period's mode, dateAdd and date range into
     * this same bundle and passes it to the new instance.
     */
    private Bundle extras;
    /**
     * Index of the row last tapped, long-pressed or opened through its info button; it stays -1
     * until then. onActivityResult finishes the activity when the value is -1 or past the end of
     * the lists.
     */
    private int selectedPosition = -1;
    /**
     * Period mode. It is 1000 until launch extras supply one, and Bundle.getInt gives 0 when
     * extras exist without the key. Only 1001 to 1004 install the swipe listener.
     */
    private int mode = 1000;
    /**
     * Copied from showSearchDialog's onlyClose argument. When true, cancelling the search dialog
     * finishes the activity, which happens when the screen opened without a date range.
     */
    private Boolean searchFlag = false;
    /**
     * Index into the four ORDER BY clauses in queryRecords, and the preselected choice in the sort
     * dialog. 0 sorts newest date first.
     */
    private int sortOrder = 0;
    /**
     * How many periods away from the current one the list is, carried as dateAdd. A left fling
     * adds 1 and a right fling subtracts 1 before the new range is computed.
     */
    private int dateOffset = 0;
    /**
     * Read from the wedget extra. A non-zero value skips the lock dialog in onCreate.
     */
    private int widgetFlag = 0;
    /**
     * In Normal, tapping a row opens the editor. In Edit, every row shows its info button and a
     * tap opens the record menu instead. mBtnEdit toggles between the two.
     */
    private EEditMode editMode = EEditMode.Normal;

    private Spinner kindSpinner, kindInSpinner, accountSpinner;
    private ArrayAdapter<String> kindAdapter, kindInAdapter, accountAdapter;

    private TextView totalView;
    private TextView recCountView;
    private EditText startDateEdit, endDateEdit;
    /**
     * The yyyy/MM/dd strings the search dialog submits. They come from the period default, the
     * stored startDate and endDate, or the date pickers, in that order of precedence.
     */
    private StringBuilder startDateText, endDateText;
    /**
     * Year, zero-based month and day the two date pickers open on, following Calendar's numbering.
     */
    private Integer startYear, startMonth, startDay, endYear, endMonth, endDay;

    /**
     * Built only for modes 1001 to 1004; touchListener forwards the list's touch events to it.
     */
    private GestureDetector gestureDetector;
    private View.OnTouchListener touchListener;
    private RecordAdapter recordAdapter;
    private DatabaseHelper database;
    /**
     * Bundle from the last queryRecords call that received one. The sort dialog re-runs the query
     * with it so that changing the order keeps the filters.
     */
    private Bundle searchArgs;

    /**
     * Active filters; a null value leaves that condition out of the SQL. queryRecords overwrites
     * all of them from any non-null bundle, so a key missing from that bundle clears its filter.
     */
    private String startDate, endDate, accountFilter, itemFilter, transFilter;
    private String kindFilter, remarkFilter, invoiceFilter, kindsFilter;
    /**
     * 1 selects expense rows (i_type "1"), 2 income rows and 0 no type. It narrows the query only
     * together with a kind or sub-kind filter, and it also picks which lookup names that filter.
     */
    private Integer typeFilter;

    /**
     * Shown when a query yields no rows; tapping it starts a new record through onViewClicked.
     */
    @BindView(R.id.img_empty)
    ImageView mImgEmpty;
    @BindView(R.id.mBtnEdit)
    Button mBtnEdit;

    public RecordActivity() {
        new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
            }
        };
    }

    /**
     * Handles a row tap. It vibrates when enabled, then refuses to edit transfer rows, opens the
     * editor in Normal mode, or shows the record menu in Edit mode.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            if (main.vibrateEnabled) {
                Vibrator p = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                p.vibrate(main.vibrateDuration);
            }

            // A transfer flag of "1" marks a transfer row. Such a row is only explained:
            // dlg_trans_hint is formatted with the row's remark and shown in an alert.
            if (recordTransFlags.get(selectedPosition) != null && recordTransFlags.get(selectedPosition).toString().equalsIgnoreCase("1")) {
                //轉帳紀錄
                String message = String.format(getString(R.string.dlg_trans_hint), recordRemarks.get(selectedPosition));
                DialogHelper.showAlertDialog(RecordActivity.this, getString(R.string.alert_title), message);
            } else {
                if (editMode == EEditMode.Normal) {
                    // Type "1" rows open ExpenseManagerActivity with modeType 1 under request code
                    // 1001. Every other type opens with modeType 2 under 1002. onActivityResult
                    // handles both codes on one path, patching the row at selectedPosition.
                    if (recordTypes.get(selectedPosition).equalsIgnoreCase("1")) {
                        Intent intent = new Intent();
                        intent.setClass(RecordActivity.this, ExpenseManagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("mode", "1");
                        bundle.putString("modeid", Integer.toString(recordIds.get(selectedPosition)));
                        bundle.putInt("modeType", 1);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1001);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(RecordActivity.this, ExpenseManagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("mode", "1");
                        bundle.putString("modeid", Integer.toString(recordIds.get(selectedPosition)));
                        bundle.putInt("modeType", 2);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1002);
                    }
                } else {
                    showRecordMenu();
                }
            }
        }
    };

    /**
     * A long press always opens the record menu, whatever editMode is. It returns true so the tap
     * listener does not also fire.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            showRecordMenu();
            return true;
        }
    };

    /**
     * Adapter over the activity's record lists; it keeps no data of its own. getCount follows
     * recordIds, and getView reads every other list at the same position, so the lists must be
     * changed together and followed by notifyDataSetChanged.
     */
    public class RecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public RecordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        //在紀錄刪除時動作
        public void removeRecord(int position) {
            if (position < 0) {
                return;
            }

            recordIds.remove(position);
            recordTypes.remove(position);
            recordMoneys.remove(position);
            recordLabels.remove(position);
            recordDates.remove(position);
            recordRates.remove(position);
            recordKindNames.remove(position);
            recordKindsNames.remove(position);
            recordNotes.remove(position);
            recordAccountIds.remove(position);
            recordCategories.remove(position);
            recordLocations.remove(position);
            recordTransFlags.remove(position);
            recordPhotos.remove(position);
            recordRemarks.remove(position);
            notifyDataSetChanged();
        }

        //在紀錄查詢時動作
        public void clearRecords() {
            recordIds.clear();
            recordTypes.clear();
            recordMoneys.clear();
            recordLabels.clear();
            recordDates.clear();
            recordRates.clear();
            recordKindNames.clear();
            recordKindsNames.clear();
            recordNotes.clear();
            recordAccountIds.clear();
            recordCategories.clear();
            recordLocations.clear();
            recordTransFlags.clear();
            recordPhotos.clear();
            recordRemarks.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return recordIds.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the database row id for the position, while getItemId returns the position
            // itself.
            return recordIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecordViewHolder viewHolder;

            // A new row inflates adapter_record once and caches its views in a RecordViewHolder
            // stored as the tag. A recycled row reuses that holder, so the text fields below are
            // set again on every call to avoid showing the previous row's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_record, null);

                viewHolder = new RecordViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.fName);
                viewHolder.moneyView = (TextView) convertView.findViewById(R.id.fMoney);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.fDate);
                viewHolder.kindView = (TextView) convertView.findViewById(R.id.fKind);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.fIcon);

                viewHolder.infoButton = (ImageView) convertView.findViewById(R.id.btnInfo);
                viewHolder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.layoutBtnInfo);

                // Auto-sizing and theme text colours are applied only when the view is first
                // inflated, since a recycled view keeps them.
                MarqueeUtils.enableAutoSizeText(viewHolder.moneyView);

                ThemeManager.applyTextColors(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecordViewHolder) convertView.getTag();
            }

            // With rates enabled, the label gets the row's rate after formatThousands appended as
            // " (rate:1)". Otherwise it shows the plain account-and-remark label.
            if (main.rateEnabled) {
                viewHolder.nameView.setText(recordLabels.get(position).toString() + " (" + main.formatThousands(recordRates.get(position).toString()) + ":1)");
            } else {
                viewHolder.nameView.setText(recordLabels.get(position).toString());
            }

            // The date string is followed by the weekday DateUtils derives from it.
            viewHolder.dateView.setText(recordDates.get(position) + " " + DateUtils.getWeekday(App.getAppContext(), recordDates.get(position)));
            viewHolder.kindView.setText(recordKindsNames.get(position).toString());

            // Type "2" rows get the income colour, inSign, the currency name and an icon resolved
            // from the category extra. A transfer flag of "1" replaces the kind text with
            // text_trans_income. The type "1" block below does the same for expenses with the out
            // colour, outSign and text_trans_expense.
            if (recordTypes.get(position).toString().equalsIgnoreCase("2")) {
                ThemeManager.applyMoneyInColor(viewHolder.moneyView);
                viewHolder.moneyView.setText(main.inSign + " " + main.currencyName + " " + main.formatThousands(recordMoneys.get(position).toString()));
                viewHolder.iconView.setImageResource(main.resolveDrawableI99(RecordActivity.this, recordCategories.get(position).toString()));
                if (recordTransFlags.get(position)!=null && recordTransFlags.get(position).equalsIgnoreCase("1")) {
                    viewHolder.kindView.setText(R.string.text_trans_income);
                }
            }

            if (recordTypes.get(position).toString().equalsIgnoreCase("1")) {
                ThemeManager.applyMoneyOutColor(viewHolder.moneyView);
                viewHolder.moneyView.setText(main.outSign + " " + main.currencyName + " " + main.formatThousands(recordMoneys.get(position).toString()));
                viewHolder.iconView.setImageResource(main.resolveDrawableK99(RecordActivity.this, recordCategories.get(position).toString()));

                if (recordTransFlags.get(position)!=null && recordTransFlags.get(position).equalsIgnoreCase("1")) {
                    viewHolder.kindView.setText(R.string.text_trans_expense);
                }
            }

            //如為照片模式，更改顯示照片
            if (main.displayImage) {
                // Only rows with a stored photo path replace the category icon. The bitmap is
                // decoded again on each bind of that row.
                if (!PrefUtils.isEmpty(recordPhotos.get(position))) {
                    Bitmap bm = main.decodeSampledBitmap(recordPhotos.get(position));
                    viewHolder.iconView.setImageBitmap(bm);
                }
            }

            // In Edit mode each bind attaches a new RowMenuClickListener for this position,
            // replacing the one from the row the recycled view showed before.
            switch (editMode) {
                case Normal:
                    viewHolder.infoLayout.setVisibility(View.GONE);
                    break;
                case Edit:
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                    viewHolder.infoButton.setOnClickListener(new RowMenuClickListener(position));
                    break;
            }
            return convertView;
        }

        /**
         * Caches the row's views so getView avoids repeated findViewById calls on recycled rows.
         */
        public class RecordViewHolder {
            TextView nameView;
            TextView moneyView;
            TextView dateView;
            TextView kindView;
            ImageView iconView;

            RelativeLayout infoLayout;
            ImageView infoButton;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 comes from the add-record shortcut on the empty image. Without a stored range the
        // search dialog opens; otherwise the current filters are queried again.
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            if (startDate == null) {
                showSearchDialog(Boolean.TRUE);
            } else {
                queryRecords(null);
            }
            database.close();
        }

        // For edit results (1001 or 1002) the lookup lists are rebuilt. The row at
        // selectedPosition is then removed when the delete extra is true, or updated from the
        // returned extras otherwise. The list is patched in place without re-running the query.
        if ((requestCode == 1002 || requestCode == 1001) && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            String ID, accountID, Money, Date, kindID, kindsID, Remark, Item, Photo, gps;

            accountNames.clear();
            accountIds.clear();
            accountExtras.clear();
            accountCurrencies.clear();

            accountCursor = database.queryTable("acc_table");
            if (accountCursor.moveToFirst()) {
                do {
                    accountNames.add(accountCursor.getString(1));
                    accountIds.add(accountCursor.getInt(0));
                    accountExtras.add(accountCursor.getString(4));
                    accountCurrencies.add(accountCursor.getString(2));
                } while (accountCursor.moveToNext());
            }
            accountCursor.close();
            database.close();

            loadLookupData();

            boolean delete = b.getBoolean("delete");
            // When the selection no longer points into the lists there is no row to patch, so the
            // activity finishes instead of touching the lists.
            if (selectedPosition == -1 || selectedPosition >= recordAccountIds.size()) {
                finish();
                return;
            } else {
                if (delete) {
                    recordIds.remove(selectedPosition);
                    recordTypes.remove(selectedPosition);
                    recordLabels.remove(selectedPosition);
                    recordMoneys.remove(selectedPosition);
                    recordDates.remove(selectedPosition);
                    recordKindNames.remove(selectedPosition);
                    recordKindsNames.remove(selectedPosition);
                    recordNotes.remove(selectedPosition);
                    recordAccountIds.remove(selectedPosition);
                    recordCategories.remove(selectedPosition);
                    recordLocations.remove(selectedPosition);
                    recordTransFlags.remove(selectedPosition);
                    recordRates.remove(selectedPosition);
                    recordPhotos.remove(selectedPosition);
                    recordRemarks.remove(selectedPosition);
                } else {

                    // Kind, Kinds, Account and Item come back as ints and are turned into strings.
                    // A missing key reads as 0, which gives "0".
                    ID = b.getString("_ID");
                    Money = b.getString("Money");
                    Date = b.getString("Date");
                    kindID = Integer.toString(b.getInt("Kind"));
                    kindsID = Integer.toString(b.getInt("Kinds"));
                    accountID = Integer.toString(b.getInt("Account"));
                    Remark = b.getString("Remark");
                    Item = Integer.toString(b.getInt("Item"));
                    Photo = b.getString("Photo");
                    gps = b.getString("GPS");

                    recordAccountIds.set(selectedPosition, accountID);
                    recordMoneys.set(selectedPosition, Money);
                    recordDates.set(selectedPosition, Date);

                    // accountID comes from Integer.toString, and the "0" prefix leaves its value
                    // unchanged. For example "12" becomes "012", which parseInt reads as 12.
                    String indicator = main.findLabel(accountIds, accountNames, Integer.parseInt("0" + accountID));
                    if (Remark != null && !Remark.equalsIgnoreCase("")) {
                        // The label is the account name followed by " ," and the remark when one
                        // is given, the same form queryRecords builds from columns 5 and 6.
                        indicator = indicator + " ," + Remark;
                    }

                    recordLabels.set(selectedPosition, indicator);
                    recordLocations.set(selectedPosition, gps);
                    recordPhotos.set(selectedPosition, Photo);
                    // The row's rate becomes the chosen account's currency value, parsed with
                    // parseFloatSafe.
                    recordRates.set(selectedPosition, main.parseFloatSafe(main.findLabel(accountIds, accountCurrencies, Integer.parseInt("0" + accountID)).toString()));

                    // Kind name, sub-kind name and category resolve against the expense or the
                    // income lookups according to the row's stored type. This path leaves the type
                    // itself unchanged.
                    if (recordTypes.get(selectedPosition).equalsIgnoreCase("1")) {
                        recordKindNames.set(selectedPosition, main.findLabel(kindIds, kindNames, Integer.parseInt("0" +  kindID)));
                        recordKindsNames.set(selectedPosition, main.findLabel(kindsIds, kindsNames, Integer.parseInt("0" + kindsID)));
                        recordCategories.set(selectedPosition, main.findLabel(kindIds, kindExtras, Integer.parseInt("0" +  kindID)));
                    } else if (recordTypes.get(selectedPosition).equalsIgnoreCase("2")) {
                        recordKindNames.set(selectedPosition, main.findLabel(inKindIds, inKindNames, Integer.parseInt("0" +  kindID)));
                        recordKindsNames.set(selectedPosition, main.findLabel(inKindsIds, inKindsNames, Integer.parseInt("0" + kindsID)));
                        recordCategories.set(selectedPosition, main.findLabel(inKindIds, inKindExtras, Integer.parseInt("0" +  kindID)));
                    }
                }
                recordAdapter.notifyDataSetChanged();

                // The total is recomputed over all remaining rows: type "1" subtracts money × rate
                // and every other type adds it. For example, an expense of 100 at rate 1 and an
                // income of 50 at rate 2 give -100 + 100 = 0.
                float fTotalIn = 0;
                for (int i = 0; i < recordIds.size(); i++) {
                    if (recordTypes.get(i).toString().equalsIgnoreCase("1"))
                        fTotalIn = fTotalIn - (main.parseFloatSafe(recordMoneys.get(i)) * recordRates.get(i));
                    else fTotalIn = fTotalIn + (main.parseFloatSafe(recordMoneys.get(i)) * recordRates.get(i));
                }

                // The count comes from the adapter, so it reflects the removal or edit just
                // applied.
                recCountView.setText(this.getResources().getString(R.string.rec_rec) + main.formatWithPattern("", recordAdapter.getCount()));
                totalView.setText(this.getResources().getString(R.string.rec_total) + main.currencyName + " " + main.formatThousands(main.formatWithPattern("", fTotalIn)));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to run before setContentView. Any exception it throws is
            // printed and the screen goes on with its default window.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        main.sharedText = this.getPackageName().toString();

        // 讀取目前語系
        main.setLocale(this, main.languageCode);

        // 取得Preference設定資料
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);
        Analytics.logScreen(this, "明細查詢頁面");

        //第一次執行顯示說明
        if (!main.alert1Enabled) {
            // First-run hint: it is shown once, then keyAlert1 is committed to the default
            // preferences and the in-memory flag is set, so the hint does not appear again.
            main.showToast(RecordActivity.this, this.getResources().getString(R.string.rec_hint), Boolean.TRUE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("keyAlert1", true);
            editor.commit();
            main.alert1Enabled = true;
        }

        setTitle(this.getResources().getString(R.string.app_name) + "- " + this.getResources().getString(R.string.rec_caption));
        resultIntent = this.getIntent();

        // Launch extras seed the filters with the same keys queryRecords reads. Missing int keys
        // read as 0 and missing strings as null.
        extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("mode");
            typeFilter = extras.getInt("type");
            kindFilter = extras.getString("kind");
            startDate = extras.getString("startDate");
            endDate = extras.getString("endDate");
            accountFilter = extras.getString("account");
            itemFilter = extras.getString("item");
            transFilter = extras.getString("trans");
            dateOffset = extras.getInt("dateAdd");
            widgetFlag = extras.getInt("wedget");
            remarkFilter = extras.getString("remark");
            invoiceFilter = extras.getString("invoice");
        }

        //讀取記錄
        database = new DatabaseHelper(this);

        // The lookups must be loaded before showSearchDialog or queryRecords, because both map ids
        // to names and spinner positions through these lists.
        loadLookupData();

        // The lock dialog is posted to the content view so it opens after the layout is attached.
        // It is skipped when the lock number is empty or when the wedget flag is non-zero, and the
        // lock view is removed on the unlock callback.
        if (widgetFlag == 0 && !PrefUtils.isEmpty(AppLockHelper.getLockNumber(this))) {
            findViewById(android.R.id.content).post(new Runnable() {
                @Override
                public void run() {
                    AppLockHelper.showLockDialog(RecordActivity.this, new AppLockHelper.OnUnlockListener() {
                        @Override
                        public void onUnlockResult(boolean b) {
                            AppLockHelper.removeLockView(RecordActivity.this);
                        }
                    });
                }
            });
        }

        // Without a start date the search dialog opens with onlyClose true, so cancelling it
        // leaves the screen. Otherwise the launch extras drive the first query, which also stores
        // them as searchArgs.
        if (startDate == null) {
            showSearchDialog(Boolean.TRUE);
        } else {
            queryRecords(extras);
        }

        database.close();

        // Locales other than Traditional Chinese get the English empty-state image.
        if (!LanguageCheck.isTraditionalChinese()) {
            mImgEmpty.setImageResource(R.drawable.empty_detail_en);
        }
    }

    /**
     * One handler for all bound buttons. Each click vibrates through vibrateAsync before its
     * action runs.
     */
    @OnClick({R.id.btn_back, R.id.mBtnQuery_rec, R.id.mBtnSearch_rec, R.id.mBtnSort, R.id.img_empty, R.id.mBtnEdit})
    public void onViewClicked(View view) {
        main.vibrateAsync(this);

        switch (view.getId()) {
            case R.id.btn_back:
                // Back returns RESULT_OK with the launch intent, the same as the hardware back key
                // in onKeyDown.
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            // Remark search: it queries again with only the stored date range and the typed
            // remark. Because queryRecords replaces every filter from its bundle, kind, sub-kind,
            // account, item, trans and invoice filters are dropped and typeFilter becomes 0.
            case R.id.mBtnQuery_rec:
                LayoutInflater vi = LayoutInflater.from(this);
                View v = vi.inflate(R.layout.dialog_subkind_edit, null);

                final EditText input = (EditText) v.findViewById(R.id.input);
                ThemeManager.applyTheme(v);

                if (remarkFilter != null)
                    input.setText(remarkFilter);

                new AlertDialog.Builder(this, ThemeManager.getMenuCount())
                        .setTitle(this.getString(R.string.rec_schmemo))
                        .setView(v)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String memo = input.getText().toString();

                                Bundle argument = new Bundle();
                                argument.clear();

                                if (startDate != null)
                                    argument.putString("startDate", startDate);

                                if (endDate != null)
                                    argument.putString("endDate", endDate);

                                argument.putString("remark", memo);
                                queryRecords(argument);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                view.setVisibility(View.VISIBLE);
                break;
            case R.id.mBtnSearch_rec:
                showSearchDialog(Boolean.FALSE);
                break;
            // The four labels line up by index with the four ORDER BY clauses in queryRecords. The
            // current sortOrder is preselected.
            case R.id.mBtnSort:
                final List<String> orderList = new ArrayList<>();
                orderList.add(this.getResources().getString(R.string.rec_sort1));
                orderList.add(this.getResources().getString(R.string.rec_sort2));
                orderList.add(this.getResources().getString(R.string.rec_sort3));
                orderList.add(this.getResources().getString(R.string.rec_sort4));
                final CharSequence[] items = orderList.toArray(new String[orderList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(RecordActivity.this, ThemeManager.getMenuCount());
                builder.setTitle(this.getResources().getString(R.string.rec_sorttitle));
                builder.setSingleChoiceItems(items, sortOrder, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        sortOrder = item;
                        // With a null searchArgs, queryRecords keeps the current filter fields, so
                        // re-sorting still works when no bundle has been stored.
                        queryRecords(searchArgs);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.img_empty:
                // Starts a new record in ExpenseManagerActivity by retargeting the launch intent,
                // with kind "1001" and modeType 1. The result returns under 9001, which re-runs
                // the current query or opens the search dialog.
                resultIntent.setClass(RecordActivity.this, ExpenseManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("kind", "1001");
                bundle.putInt("modeType", 1);
                // When a range is set, its start date is split on "/" and joined back as exdate in
                // the same yyyy/MM/dd form. A start date without three numeric parts would throw
                // from parseInt or the array index.
                if (startDate != null) {
                    String[] dateElement = startDate.split("/");
                    Calendar rightNow = Calendar.getInstance();
                    rightNow.set(Integer.parseInt(dateElement[0]), Integer.parseInt(dateElement[1]), Integer.parseInt(dateElement[2]));
                    bundle.putString("exdate", dateElement[0] + "/" + dateElement[1] + "/" + dateElement[2]);
                }
                resultIntent.putExtras(bundle);
                startActivityForResult(resultIntent, 9001);
                break;
            case R.id.mBtnEdit:
                // Flips editMode and the button text, then redraws so info buttons appear or
                // disappear. When no query has run yet, an adapter is created but not attached;
                // the next queryRecords replaces it with its own.
                switch (editMode) {
                    case Normal:
                        editMode = EEditMode.Edit;
                        mBtnEdit.setText(getString(R.string.btn_edit_done));
                        break;
                    case Edit:
                        editMode = EEditMode.Normal;
                        mBtnEdit.setText(getString(R.string.btn_edit));
                        break;
                }
                if (null != recordAdapter) {
                    recordAdapter.notifyDataSetChanged();
                } else {
                    recordAdapter = new RecordAdapter(this);
                }
                break;
        }
    }

    /**
     * Builds the filter dialog and preselects dates and spinners from the current filters. On OK
     * it stores the range and filters in fields and queries. onlyClose true makes Cancel finish
     * the activity.
     */
    private void showSearchDialog(final Boolean onlyClose) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_search_filter, null);
        ThemeManager.applyTheme(layout);

        startDateEdit = (EditText) layout.findViewById(R.id.s_startDate);
        endDateEdit = (EditText) layout.findViewById(R.id.s_endDate);

        final EditText _Remark = (EditText) layout.findViewById(R.id.oRemark);
        final EditText _Invoice = (EditText) layout.findViewById(R.id.oInvoice);

        // The pickers start at today. The text written here is overwritten below by the period
        // default and then by any stored dates.
        Calendar mCal = Calendar.getInstance();
        startYear = mCal.get(Calendar.YEAR);
        startMonth = mCal.get(Calendar.MONTH);
        startDay = mCal.get(Calendar.DAY_OF_MONTH);
        endYear = mCal.get(Calendar.YEAR);
        endMonth = mCal.get(Calendar.MONTH);
        endDay = mCal.get(Calendar.DAY_OF_MONTH);

        startDateEdit.setText(new StringBuilder()
                        .append(startYear).append("/")
                        .append(padTwoDigits(startMonth + 1)).append("/")
                        .append(padTwoDigits(startDay))
        );
        startDateEdit.setOnClickListener(startDateClickListener);

        endDateEdit.setText(new StringBuilder()
                        .append(endYear).append("/")
                        .append(padTwoDigits(endMonth + 1)).append("/")
                        .append(padTwoDigits(endDay))
        );
        endDateEdit.setOnClickListener(endDateClickListener);

        kindSpinner = (Spinner) layout.findViewById(R.id.oKind);
        kindInSpinner = (Spinner) layout.findViewById(R.id.oKind_in);
        accountSpinner = (Spinner) layout.findViewById(R.id.oAccount);

        if (remarkFilter != null) {
            _Remark.setText(remarkFilter);
        }
        if (invoiceFilter != null) {
            _Invoice.setText(invoiceFilter);
        }

        // Every spinner lists "----" at position 0 for "no filter", so the backing list index is
        // the spinner position minus one.
        kindNamesForSpinner.clear();
        kindNamesForSpinner.addAll(kindNames);
        kindNamesForSpinner.add(0, "----");

        kindAdapter = new ArrayAdapter<>(this,
                ThemeManager.isLightTheme() ? R.layout.spinner_default : R.layout.spinner_dark,
                kindNamesForSpinner);
        kindAdapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);

        kindSpinner.setAdapter(kindAdapter);
        // The spinner ends on position 0 unless the stored kindFilter restores an expense kind,
        // which happens only when typeFilter is 1.
        if (kindAdapter.getCount() >= 2)
            kindSpinner.setSelection(1);

        kindSpinner.setOnItemSelectedListener(kindSelectListener);
        kindSpinner.setSelection(0);

        if (kindFilter != null && typeFilter == 1) {
            // indexOfValue locates kindFilter in kindIds, and the +1 skips past the "----" row.
            kindSpinner.setSelection(main.indexOfValue(kindIds, Integer.parseInt(kindFilter)) + 1, true);
        }

        kindInNamesForSpinner.clear();
        kindInNamesForSpinner.addAll(inKindNames);
        kindInNamesForSpinner.add(0, "----");

        kindInAdapter = new ArrayAdapter<>(this,
                ThemeManager.isLightTheme() ? R.layout.spinner_default : R.layout.spinner_dark,
                kindInNamesForSpinner);
        kindInAdapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);

        kindInSpinner.setAdapter(kindInAdapter);
        if (kindInAdapter.getCount() >= 2)
            kindInSpinner.setSelection(1);

        kindInSpinner.setOnItemSelectedListener(kindInSelectListener);
        kindInSpinner.setSelection(0);

        // Same restore for the income spinner, used when the stored type is 2.
        if (kindFilter != null && typeFilter == 2) {
            kindInSpinner.setSelection(main.indexOfValue(inKindIds, Integer.parseInt(kindFilter)) + 1, true);
        }

        accountNamesForSpinner.clear();
        accountNamesForSpinner.addAll(accountNames);
        accountNamesForSpinner.add(0, "----");
        accountAdapter = new ArrayAdapter<>(this,
                ThemeManager.isLightTheme() ? R.layout.spinner_default : R.layout.spinner_dark,
                accountNamesForSpinner);
        accountAdapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);

        accountSpinner.setAdapter(accountAdapter);
        if (accountAdapter.getCount() >= 2)
            accountSpinner.setSelection(1);
        accountSpinner.setOnItemSelectedListener(accountSelectListener);
        accountSpinner.setSelection(0);

        if (accountFilter != null) {
            // The account restore does not depend on type, since accounts are shared by both
            // sides.
            accountSpinner.setSelection(main.indexOfValue(accountIds, Integer.parseInt(accountFilter)) + 1, true);
        }

        searchFlag = onlyClose;

        // The default start is main.monthStart of the current month, or the 1st when it is 0. For
        // example, a startDay of 25 gives the 25th of this month.
        Calendar calendar = Calendar.getInstance();
        if (main.monthStart == 0)
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        else
            calendar.set(Calendar.DAY_OF_MONTH, main.monthStart);
        StringBuilder dateText = new StringBuilder()
                        .append(calendar.get(Calendar.YEAR)).append("/")
                        .append(main.padTwoDigits(calendar.get(Calendar.MONTH) + 1)).append("/")
                        .append(main.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));

        startDateText = dateText;
        startDateEdit.setText(dateText);

        // With monthEnd 0 the end is the last day of the start's month. Otherwise the end is day
        // monthEnd of the following month. For example, a start on the 25th of one month and a
        // monthEnd of 24 give the 24th of the next month.
        if (main.monthEnd == 0)
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
        else {
            calendar.set(Calendar.DAY_OF_MONTH, main.monthEnd);
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        }

        dateText = new StringBuilder()
                        .append(calendar.get(Calendar.YEAR)).append("/")
                        .append(main.padTwoDigits(calendar.get(Calendar.MONTH) + 1)).append("/")
                        .append(main.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));

        endDateText = dateText;
        endDateEdit.setText(dateText);

        // Stored startDate and endDate override the period defaults, so the dialog reopens on the
        // last searched range.
        if (startDate != null) {
            startDateText = new StringBuilder(startDate);
            startDateEdit.setText(startDate);
        }

        if (endDate != null) {
            endDateText = new StringBuilder(endDate);
            endDateEdit.setText(endDate);
        }

        new AlertDialog.Builder(this, ThemeManager.getMenuCount())
                .setTitle(getResources().getString(R.string.rec_search))
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The range comes from the date texts, and the stored item, account and trans
                    // filters are carried into the bundle. The spinner and text choices below then
                    // overwrite account, kind, remark and invoice.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Bundle arguments = new Bundle();
                        int intAccount;

                        arguments.putString("startDate", startDateText.toString());
                        arguments.putString("endDate", endDateText.toString());

                        if (itemFilter != null)
                            arguments.putString("item", itemFilter.toString());
                        if (accountFilter != null)
                            arguments.putString("account", accountFilter);
                        if (transFilter != null)
                            arguments.putString("trans", transFilter);

                        startDate = startDateText.toString();
                        endDate = endDateText.toString();

                        // For ArrayAdapter the selected item id equals the position, so a non-zero
                        // value means a real account at accountIds[position - 1]. Choosing "----"
                        // puts null in the bundle, which clears accountFilter when queryRecords
                        // reads it.
                        if (accountSpinner.getSelectedItemId() != 0) {
                            intAccount = accountIds.get((int) accountSpinner.getSelectedItemPosition() - 1);
                            accountFilter = Long.toString(intAccount);
                            arguments.putString("account", accountFilter);
                        } else {
                            arguments.putString("account", null);
                        }

                        // An expense kind takes precedence over an income kind. The type of 1 or 2
                        // tells queryRecords which i_type to require and which lookup to name the
                        // kind from. With neither chosen, type is absent and reads as 0.
                        if (kindSpinner.getSelectedItemId() != 0) {
                            intAccount = kindIds.get((int) kindSpinner.getSelectedItemPosition() - 1);
                            kindFilter = Long.toString(intAccount);
                            arguments.putInt("type", 1);
                            arguments.putString("kind", kindFilter);
                        } else if (kindInSpinner.getSelectedItemId() != 0) {
                            intAccount = inKindIds.get((int) kindInSpinner.getSelectedItemPosition() - 1);
                            kindFilter = Long.toString(intAccount);
                            arguments.putInt("type", 2);
                            arguments.putString("kind", kindFilter);
                        } else {
                            arguments.putString("kind", null);
                        }

                        // Empty remark or invoice text sends null, which clears that filter in
                        // queryRecords.
                        if (!_Remark.getText().toString().equalsIgnoreCase("")) {
                            remarkFilter = _Remark.getText().toString();
                            arguments.putString("remark", remarkFilter);
                        } else {
                            arguments.putString("remark", null);
                        }

                        if (!_Invoice.getText().toString().equalsIgnoreCase("")) {
                            invoiceFilter = _Invoice.getText().toString();
                            arguments.putString("invoice", invoiceFilter);
                        } else {
                            arguments.putString("invoice", null);
                        }

                        queryRecords(arguments);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel finishes the activity only when the dialog was opened with no
                        // range to show.
                        if (searchFlag) {
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Opens a date picker at the last chosen start date. On set it stores the zero-based month and
     * writes the text with month + 1 and the day padded, so month 0 and day 5 become "01" and
     * "05".
     */
    private View.OnClickListener startDateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DatePickerDialog dateDialog = new DatePickerDialog(RecordActivity.this, 3, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view,
                                      int year, int month,
                                      int day) {
                    startYear = year;
                    startMonth = month;
                    startDay = day;

                    startDateText = new StringBuilder()
                            .append(year).append("/")
                            .append(padTwoDigits(month + 1)).append("/")
                            .append(padTwoDigits(day));
                    startDateEdit.setText(startDateText);
                }
            }, startYear, startMonth, startDay);
            dateDialog.show();
        }
    };

    /**
     * Same as the start picker, but for the end date fields.
     */
    private View.OnClickListener endDateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DatePickerDialog dateDialog = new DatePickerDialog(RecordActivity.this, 3, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view,
                                      int year, int month,
                                      int day) {
                    endYear = year;
                    endMonth = month;
                    endDay = day;
                    endDateText = new StringBuilder()
                            .append(year).append("/")
                            .append(padTwoDigits(month + 1)).append("/")
                            .append(padTwoDigits(day));
                    endDateEdit.setText(endDateText);
                }
            }, endYear, endMonth, endDay);
            dateDialog.show();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查詢比對結果
     *
     * @param argument
     */
    private void queryRecords(Bundle argument) {
        int count;
        String sql, sort, filter;
        String[] filters;

        // Existing rows are cleared first so the list does not show stale data while the new
        // result set is built.
        if (null != recordAdapter) {
            recordAdapter.clearRecords();
        }

        // A non-null bundle replaces every filter field, with missing keys becoming null or 0, and
        // is kept as searchArgs. A null bundle re-runs with the current fields, as the 9001 result
        // path does.
        if (argument != null) {
            typeFilter = argument.getInt("type");
            kindFilter = argument.getString("kind");
            argument.getString("kind_in");
            kindsFilter = argument.getString("kinds");
            startDate = argument.getString("startDate");
            endDate = argument.getString("endDate");
            accountFilter = argument.getString("account");
            itemFilter = argument.getString("item");
            transFilter = argument.getString("trans");
            dateOffset = argument.getInt("dateAdd");
            widgetFlag = argument.getInt("wedget");
            remarkFilter = argument.getString("remark");
            invoiceFilter = argument.getString("invoice");
            searchArgs = argument;
        }

        // The header shows the date range. Each active filter below appends its label and value to
        // queryStrView, which starts from rec_cont.
        TextView queryView = (TextView) findViewById(R.id.queryRange);
        queryView.setText(getResources().getString(R.string.rec_range) + startDate + "~" + endDate);
        MarqueeUtils.enableAutoSizeText(queryView);

        TextView queryStrView = (TextView) findViewById(R.id.queryStr);
        queryStrView.setText("");
        queryStrView.setText(getResources().getString(R.string.rec_cont));
        MarqueeUtils.enableAutoSizeText(queryStrView);

        totalView = (TextView) findViewById(R.id.totalRec);
        totalView.setText(getResources().getString(R.string.rec_total));
        MarqueeUtils.enableAutoSizeText(totalView);

        recCountView = (TextView) findViewById(R.id.totalCount);
        recCountView.setText("");

        SQLiteDatabase db = database.getDatabase();

        // fMoney casts i_money to FLOAT so the amount sorts numerically. The condition "_id >= 0"
        // lets every later filter start with " and ".
        sql = "select *,CAST(" + "i_money" + " AS FLOAT) as fMoney FROM " + "rec_table"
                + " WHERE  " + "_id" + " >=0 ";
        filters = null;
        List<String> filter1List = new ArrayList<>();
        List<String> queryArgs = new ArrayList<>();
        queryStrView.setText(getResources().getString(R.string.rec_cont));

        // Filter values are bound as ? parameters in the order they are appended, so queryArgs
        // must grow in step with the SQL text. The type is inlined because it comes from an int.
        if (kindFilter != null) {
            sql = sql + " and " + "i_kind" + "=?";
            queryArgs.add(kindFilter);
            // typeFilter 0 adds no type condition and names the kind from the expense lookup. Any
            // non-zero type other than 1 is named from the income lookup.
            if (typeFilter != 0) {
                if (typeFilter == 1 ) {
                    sql = sql + " and " + "i_type" + "='" + Integer.toString(typeFilter) + "'";
                    queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_kind) + main.findLabel(kindIds, kindNames, Integer.parseInt(kindFilter)) + " ");
                } else {
                    sql = sql + " and " + "i_type" + "='" + Integer.toString(typeFilter) + "'";
                    queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_kind) + main.findLabel(inKindIds, inKindNames, Integer.parseInt(kindFilter)) + " ");
                }
            } else
                queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_kind) + main.findLabel(kindIds, kindNames, Integer.parseInt(kindFilter)) + " ");
        }

        if (kindsFilter != null) {
            sql = sql + " and " + "i_kinds" + "=?";
            queryArgs.add(kindsFilter);
            if (typeFilter != 0) {
                if (typeFilter == 1) {
                    sql = sql + " and " + "i_type" + "='" + Integer.toString(typeFilter) + "'";
                    queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_skind) + main.findLabel(kindsIds, kindsNames, Integer.parseInt(kindsFilter)) + " ");
                } else {
                    sql = sql + " and " + "i_type" + "='" + Integer.toString(typeFilter) + "'";
                    queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_skind) + main.findLabel(inKindsIds, inKindsNames, Integer.parseInt(kindsFilter)) + " ");
                }
            } else
                queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_skind) + main.findLabel(kindsIds, kindsNames, Integer.parseInt(kindsFilter)) + " ");
        }

        // Dates are compared as strings. Because the text is zero-padded yyyy/MM/dd, string order
        // matches date order, and both ends of the range are inclusive.
        if (startDate != null) {
            sql = sql + " and " + "i_date" + ">=?";
            queryArgs.add(startDate);
        }
        if (endDate != null) {
            sql = sql + " and " + "i_date" + "<=?";
            queryArgs.add(endDate);
        }

        if (accountFilter != null) {
            sql = sql + " and " + "i_account" + "=?";
            queryArgs.add(accountFilter);
            queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_acc) + main.findLabel(accountIds, accountNames, Integer.parseInt(accountFilter)) + " ");
        }
        if (itemFilter != null) {
            sql = sql + " and " + "i_item" + "=?";
            queryArgs.add(itemFilter);
            queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_item) + main.findLabel(itemIds, itemNames, Integer.parseInt(itemFilter)) + " ");
        }

        // The remark is matched as a substring by wrapping it in %, so "tax" also matches "taxi".
        if (remarkFilter != null) {
            sql = sql + " and " + "i_remark" + " LIKE ?";
            queryArgs.add("%" + remarkFilter + "%");
            queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_remark) + remarkFilter + " ");
        }

        if (invoiceFilter != null) {
            filter = invoiceFilter.replaceAll("'", "''");

            filters = filter.split(" ");
            if (filters.length <= 0) {
                sql = sql + " and " + "i_invoice" + " LIKE ?";
                queryArgs.add("%" + invoiceFilter + "%");
            }

            queryStrView.setText(queryStrView.getText().toString() + getResources().getString(R.string.rec_invoice) + invoiceFilter + " ");
        }

        // The trans filter keeps only rows whose i_rev1 is '1'. The same column is checked again
        // per row below against the transEnabled setting.
        if (transFilter != null) {
            sql = sql + " and " + "i_rev1" + "='1'";
            queryStrView.setText(queryStrView.getText().toString() + (getResources().getString(R.string.rec_trans)));
        }

        // Sort choices: 0 newest date then newest creation, 1 oldest first, 2 largest amount
        // first, 3 smallest amount first.
        sort = new String[]{
                "i_date" + " desc" + "," + "i_create" + " desc"
                , "i_date" + "," + "i_create"
                , " fMoney desc"
                , " fMoney"
        }[sortOrder];

        sql += " order by " + sort;

        // count is the number of space-separated invoice codes, and 0 turns off the per-row
        // invoice check below.
        int iRevenue;
        if (invoiceFilter != null) {
            filter = invoiceFilter.replaceAll("'", "''");
            filters = filter.split(" ");
            count = filters.length;
        } else {
            filters = null;
            count = 0;
        }

        recordCursor = db.rawQuery(sql, queryArgs.toArray(new String[queryArgs.size()]));
        float totalIn = 0;
        long total = 0;
        if (recordCursor.moveToFirst()) {
            do {
                // Column 12 holds the transfer flag. With transEnabled, transfer rows are hidden
                // unless a trans filter is active; with it off, every row passes.
                iRevenue = recordCursor.getInt(12);
                if ((main.transEnabled && iRevenue != 1) || !main.transEnabled || transFilter != null) {
                    boolean add = true;
                    // Invoice check: it takes the text before the first comma in column 11 and
                    // compares its last three characters, ignoring case, with each code. For
                    // example "AB12345678,X" gives "678", which matches a code "678". Rows with
                    // fewer than three characters there are dropped.
                    if (count > 0) {
                        add = false;
                        String scInvoice = recordCursor.getString(11);
                        if (!PrefUtils.isEmpty(scInvoice) && scInvoice.length() > 2) {
                            scInvoice = scInvoice.split(",")[0];
                            if (scInvoice.length() >= 3) {
                                scInvoice = scInvoice.substring(scInvoice.length() - 3, scInvoice.length());
                                for (int j = 0; j < filters.length; j++) {
                                    if (scInvoice.equalsIgnoreCase(filters[j])) {
                                        add = true;
                                    }
                                }
                            }
                        }
                    }

                    if (add) {
                        recordIds.add(recordCursor.getInt(0));
                        // The label is the account name for column 5, plus " ," and the remark
                        // from column 6 when that remark is non-empty. A null remark is stored as
                        // "" in recordRemarks.
                        String Remark = main.findLabel(accountIds, accountNames, recordCursor.getInt(5));
                        if (recordCursor.getString(6) == null) {
                            filter = "";
                        } else {
                            filter = recordCursor.getString(6);
                        }

                        if (!filter.equalsIgnoreCase("")) {
                            Remark = Remark + " ," + filter;
                        }

                        // Column map used here: 1 money, 2 date, 5 account, 8 note, 9 type, 10
                        // photo, 12 transfer flag, 13 location and 19 rate.
                        recordMoneys.add(recordCursor.getString(1));
                        recordDates.add(recordCursor.getString(2));
                        recordLabels.add(Remark);
                        recordTypes.add(recordCursor.getString(9));
                        recordPhotos.add(recordCursor.getString(10));
                        recordAccountIds.add(recordCursor.getString(5));
                        recordLocations.add(recordCursor.getString(13));
                        recordTransFlags.add(recordCursor.getString(12));
                        recordNotes.add(recordCursor.getString(8));
                        recordRemarks.add(filter);
                        float rate = recordCursor.getFloat(19);
                        if (rate == 0)
                            rate = 1;
                        recordRates.add(rate);

                        // Only types "1" and "2" add kind, sub-kind and category entries and
                        // change the total. "1" subtracts money × rate and "2" adds it; for
                        // example, an income of 200 at rate 1.5 adds 300.
                        if (recordCursor.getString(9).equalsIgnoreCase("1")) {
                            recordKindNames.add(main.findLabel(kindIds, kindNames, recordCursor.getInt(3)));
                            recordKindsNames.add(main.findLabel(kindsIds, kindsNames, recordCursor.getInt(4)));
                            recordCategories.add(main.findLabel(kindIds, kindExtras, recordCursor.getInt(3)));
                            totalIn = totalIn - (main.parseFloatSafe(recordCursor.getString(1)) * rate);
                        }

                        if (recordCursor.getString(9).equalsIgnoreCase("2")) {
                            recordKindNames.add(main.findLabel(inKindIds, inKindNames, recordCursor.getInt(3)));
                            recordKindsNames.add(main.findLabel(inKindsIds, inKindsNames, recordCursor.getInt(4)));
                            recordCategories.add(main.findLabel(inKindIds, inKindExtras, recordCursor.getInt(3)));
                            totalIn = totalIn + (main.parseFloatSafe(recordCursor.getString(1)) * rate);
                        }
                        // total counts only rows that passed the transfer and invoice checks,
                        // which is the number shown and the number appended to the lists.
                        total++;
                    }
                }
            } while (recordCursor.moveToNext());

        }
        // The cursor and the database handle are closed before the views are wired, so the list
        // works only from the in-memory lists.
        recordCursor.close();
        db.close();

        //建立ListView資料筆列
        listView = new ListView(this);
        // A new adapter is attached on every query. It reads the freshly filled lists, and the
        // previous adapter is dropped.
        listView = (ListView) findViewById(R.id.reclist);

        recordAdapter = new RecordAdapter(this);

        listView.setAdapter(recordAdapter);

        // modes 1001-1004 allow swiping to the previous/next period
        if (mode >= 1001 && mode <= 1004) {
            // The touch listener returns the detector's result, so a fling handled by onFling
            // consumes the event while other touches reach the list.
            gestureDetector = new GestureDetector(new SwipeGestureListener());
            touchListener = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            listView.setOnTouchListener(touchListener);
        }

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        // The list is registered for a context menu in addition to the click and long-click
        // listeners.
        registerForContextMenu(listView);

        // The count and the rate-weighted total are formatted with formatWithPattern, and the
        // total also with formatThousands, after the currency name.
        recCountView.setText(this.getResources().getString(R.string.rec_rec) + main.formatWithPattern("", total));
        totalView.setText(this.getResources().getString(R.string.rec_total) + main.currencyName + " " + main.formatThousands(main.formatWithPattern("", totalIn)));

        // An empty result shows the rec_nodata toast and the empty image, whose tap starts a new
        // record.
        if (total == 0) {
            main.showToast(this, this.getResources().getString(R.string.rec_nodata), Boolean.FALSE);
            mImgEmpty.setVisibility(View.VISIBLE);
        } else {
            mImgEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every lookup list, clearing each before its cursor loop so repeated calls do not
     * duplicate entries. Kinds, income kinds and accounts are ordered by their sort column
     * descending, while sub-kinds and items come in the order queryTable returns.
     */
    private void loadLookupData() {
        //Kind
        kindCursor = database.getDatabase().rawQuery("select * from " + "kind_table" + " order by sort desc", null);

        kindNames.clear();
        kindIds.clear();
        kindExtras.clear();
        if (kindCursor.moveToFirst()) {
            do {
                kindNames.add(kindCursor.getString(1));
                kindIds.add(kindCursor.getInt(0));
                kindExtras.add(kindCursor.getString(4));
            } while (kindCursor.moveToNext());
        }
        kindCursor.close();

        kindsNames.clear();
        kindsIds.clear();
        kindsCursor = database.queryTable("kinds_table");
        if (kindsCursor.moveToFirst()) {
            do {
                kindsNames.add(kindsCursor.getString(2));
                kindsIds.add(kindsCursor.getInt(0));
            } while (kindsCursor.moveToNext());
        }
        kindsCursor.close();

        //In_Kind
        inKindCursor = database.getDatabase().rawQuery("select * from " + "in_kind_table" + " order by sort desc", null);

        inKindNames.clear();
        inKindIds.clear();
        inKindExtras.clear();
        if (inKindCursor.moveToFirst()) {
            do {
                inKindNames.add(inKindCursor.getString(1));
                inKindIds.add(inKindCursor.getInt(0));
                inKindExtras.add(inKindCursor.getString(4));
            } while (inKindCursor.moveToNext());
        }
        inKindCursor.close();

        //In_Kinds
        inKindsNames.clear();
        inKindsIds.clear();
        inKindsCursor = database.queryTable("in_kinds_table");
        if (inKindsCursor.moveToFirst()) {
            do {
                inKindsNames.add(inKindsCursor.getString(2));
                inKindsIds.add(inKindsCursor.getInt(0));
            } while (inKindsCursor.moveToNext());
        }
        inKindsCursor.close();

        accountCursor = database.getDatabase().rawQuery("select * from " + "acc_table" + " order by "
                + "accsort" + " desc", null);

        accountNames.clear();
        accountIds.clear();
        accountExtras.clear();
        accountCurrencies.clear();
        if (accountCursor.moveToFirst()) {
            do {
                accountNames.add(accountCursor.getString(1));
                accountIds.add(accountCursor.getInt(0));
                accountExtras.add(accountCursor.getString(4));
                accountCurrencies.add(accountCursor.getString(2));
            } while (accountCursor.moveToNext());
        }
        accountCursor.close();

        //Item
        itemCursor = database.queryTable("item_table");
        itemNames.clear();
        itemIds.clear();
        if (itemCursor.moveToFirst()) {
            do {
                itemNames.add(itemCursor.getString(1));
                itemIds.add(itemCursor.getInt(0));
            } while (itemCursor.moveToNext());
        }
        itemCursor.close();
    }

    @Override
    public void finalize() {
        database.close();
    }

    /**
     * Left-pads a one-digit value with "0", so 7 gives "07" and 12 stays "12". It is used for
     * month + 1 and day in the date texts.
     */
    private String padTwoDigits(int value) {
        String result = value + "";
        if (result.length() == 1)
            result = "0" + result;
        return result;
    }

    /**
     * The income and expense kind spinners exclude each other: picking a real entry in one resets
     * the other to "----", so only one kind filter is submitted.
     */
    private AdapterView.OnItemSelectedListener kindInSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            parent.setVisibility(View.VISIBLE);
            if (kindInSpinner.getSelectedItemPosition() != 0)
                kindSpinner.setSelection(0);
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener kindSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            parent.setVisibility(View.VISIBLE);
            if (kindSpinner.getSelectedItemPosition() != 0)
                kindInSpinner.setSelection(0);
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The account spinner needs no coupling and only keeps itself visible.
     */
    private AdapterView.OnItemSelectedListener accountSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            parent.setVisibility(View.VISIBLE);
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Only onFling acts. The other callbacks return false, so the list keeps handling taps and
     * scrolls.
     */
    public class SwipeGestureListener implements GestureDetector.OnGestureListener {


        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        /**
         * A fling counts only when vertical travel is at most 250 px and horizontal travel exceeds
         * 150 px at more than 200 px/s. A leftward fling moves one period forward and a rightward
         * one goes one period back. Each relaunches RecordActivity with the updated extras and
         * finishes this instance.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            final int SWIPE_MIN_DISTANCE = 150;
            final int SWIPE_THRESHOLD_VELOCITY = 200;
            final int UP_SWIPE_MAX_DISTANCE = 250;

            Intent intent = new Intent();

            // left
            if (e1 != null && e2 != null) {
                // Mostly vertical flings are left to the list's scrolling.
                if (Math.abs(e1.getY() - e2.getY()) > UP_SWIPE_MAX_DISTANCE)
                    return false;
                if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    if (main.vibrateEnabled) {
                        Vibrator p = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        p.vibrate(main.vibrateDuration);
                    }

                    intent.setClass(RecordActivity.this, RecordActivity.class);

                    if (mode >= 1001 && mode <= 1004) {
                        extras.putInt("mode", mode);
                        dateOffset = dateOffset + 1;
                        extras.putInt("dateAdd", dateOffset);
                    }

                    // Each mode asks DateUtils for the period's bounds at the new offset. Day mode
                    // uses the same date for start and end.
                    switch (mode) {
                        case 1001:
                            extras.putString("startDate", DateUtils.getDayDate(0, dateOffset));
                            extras.putString("endDate", DateUtils.getDayDate(0, dateOffset));
                            break;
                        case 1002:
                            extras.putString("startDate", DateUtils.getWeekDate(2, dateOffset));
                            extras.putString("endDate", DateUtils.getWeekDate(3, dateOffset));
                            break;
                        case 1003:
                            extras.putString("startDate", DateUtils.getMonthDate(RecordActivity.this, 2, dateOffset));
                            extras.putString("endDate", DateUtils.getMonthDate(RecordActivity.this, 3, dateOffset));
                            break;
                        case 1004:
                            extras.putString("startDate", DateUtils.getYearDate(2, dateOffset));
                            extras.putString("endDate", DateUtils.getYearDate(3, dateOffset));
                            break;
                    }

                    intent.putExtras(extras);
                    // The new instance is started and this one finished, so it takes this one's
                    // place on screen. The slide animation follows the swipe direction.
                    startActivityForResult(intent, 2001);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return true;
                } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // The rightward branch mirrors the leftward one, with the offset decremented
                    // and the slide animations reversed.
                    if (main.vibrateEnabled) {
                        Vibrator p = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        p.vibrate(main.vibrateDuration);
                    }

                    intent.setClass(RecordActivity.this, RecordActivity.class);
                    if (mode >= 1001 && mode <= 1004) {
                        extras.putInt("mode", mode);
                        dateOffset = dateOffset - 1;
                        extras.putInt("dateAdd", dateOffset);
                    }

                    switch (mode) {
                        case 1001:
                            extras.putString("startDate", DateUtils.getDayDate(0, dateOffset));
                            extras.putString("endDate", DateUtils.getDayDate(0, dateOffset));
                            break;
                        case 1002:
                            extras.putString("startDate", DateUtils.getWeekDate(2, dateOffset));
                            extras.putString("endDate", DateUtils.getWeekDate(3, dateOffset));
                            break;
                        case 1003:
                            extras.putString("startDate", DateUtils.getMonthDate(RecordActivity.this, 2, dateOffset));
                            extras.putString("endDate", DateUtils.getMonthDate(RecordActivity.this, 3, dateOffset));
                            break;
                        case 1004:
                            extras.putString("startDate", DateUtils.getYearDate(2, dateOffset));
                            extras.putString("endDate", DateUtils.getYearDate(3, dateOffset));
                            break;
                    }

                    intent.putExtras(extras);
                    startActivityForResult(intent, 2001);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    return true;
                }
            } else {
                return false;
            }

            return false;
        }
    }

    /**
     * menu item click
     */
    private void showRecordMenu() {
        // Guards against a position left over from a list that has since shrunk.
        if (selectedPosition >= recordTransFlags.size()) {
            return;
        }

        // The menu holds edit, a map entry only when isGooglePlayAvailable is true, and delete.
        // Without the map entry the second choice is remapped from 1 to 2, so handleMenuAction
        // always receives 0 for edit, 1 for map and 2 for delete.
        final List<String> ignoreTypes = new ArrayList<>();
        ignoreTypes.add(getResources().getString(R.string.rec_menu1));
        if (PrefUtils.isGooglePlayAvailable(RecordActivity.this)) {
            ignoreTypes.add(getResources().getString(R.string.rec_menu2));
        }
        ignoreTypes.add(getResources().getString(R.string.rec_menu3));
        final CharSequence[] items = ignoreTypes.toArray(new String[ignoreTypes.size()]);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                if (item == 1 && !PrefUtils.isGooglePlayAvailable(RecordActivity.this)) {
                    item = 2;
                }
                handleMenuAction(item);
            }
        });

        builder1.setTitle(this.getResources().getString(R.string.main_menu3_title));
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    private void handleMenuAction(int iType) {
        if (iType == 0) {
            // Transfer rows are explained instead of edited, the same as in the tap handler.
            if (recordTransFlags.get(selectedPosition) != null && recordTransFlags.get(selectedPosition).toString().equalsIgnoreCase("1")) {
                //轉帳紀錄
                String message = String.format(getString(R.string.dlg_trans_hint), recordRemarks.get(selectedPosition));
                DialogHelper.showAlertDialog(RecordActivity.this, getString(R.string.alert_title), message);
                return;
            } else {
                if (recordTypes.get(selectedPosition).equalsIgnoreCase("1")) {
                    Intent intent = new Intent();
                    intent.setClass(this, ExpenseManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "1");
                    bundle.putString("modeid", Integer.toString(recordIds.get(selectedPosition)));
                    bundle.putInt("modeType", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1001);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ExpenseManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "1");
                    bundle.putString("modeid", Integer.toString(recordIds.get(selectedPosition)));
                    bundle.putInt("modeType", 2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1002);
                }
            }
        }
        if (iType == 1) {
            // The stored location has spaces removed and is split on the comma: the first part is
            // the latitude and the second the longitude, so "1.5, 2.5" gives 1.5 and 2.5. An empty
            // location shows map_hint instead.
            if (!PrefUtils.isEmpty(recordLocations.get(selectedPosition))) {
                Intent intent = new Intent();
                intent.setClass(this, CashMapActivity.class);
                Bundle bundle = new Bundle();
                String[] gpsStr = recordLocations.get(selectedPosition).replaceAll(" ", "").split(",");
                bundle.putDouble("Bundle_GPS_Lat", Double.valueOf(gpsStr[0]));
                bundle.putDouble("Bundle_GPS_Lon", Double.valueOf(gpsStr[1]));
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
            } else {
                PrefUtils.showToast(this, this.getString(R.string.map_hint));
            }
        }
        if (iType == 2) {
            // Deletion waits for confirmation, and onDeleteConfirmed runs deleteRecord only when
            // the user agrees.
            DialogHelper.showConfirmDialog(this, getString(R.string.alert_title),
                    getString(R.string.title_delete_sure),
                    isOK -> onDeleteConfirmed(isOK));
        }
    }

    private void onDeleteConfirmed(boolean isOK) {
        if (isOK) {
            deleteRecord();
        }
    }

    /**
     * 刪除紀錄
     */
    private void deleteRecord() {
        // Deleting an expense adds its money back to the account value, and deleting an income
        // subtracts it. For example, an account value of 500 and a deleted expense of 120 writes
        // 620 to accMoney. The row is then removed from the lists and from rec_table.
        String recMoney = "", recType = "";
        // The row id, money, type and account are read before removeRecord shifts the lists under
        // selectedPosition.
        int rowId = recordIds.get(selectedPosition);

        recMoney = recordMoneys.get(selectedPosition);
        recType = recordTypes.get(selectedPosition);

        if (recType.equalsIgnoreCase("1")) {
            Float newTotal = main.parseFloatSafe(main.findLabel(accountIds, accountExtras, Integer.parseInt(recordAccountIds.get(selectedPosition)))) + main.parseFloatSafe(recMoney);
            database.updateField("acc_table", Integer.parseInt(recordAccountIds.get(selectedPosition)), "accMoney", Float.toString(newTotal));
        }

        if (recType.equalsIgnoreCase("2")) {
            Float newTotal = main.parseFloatSafe(main.findLabel(accountIds, accountExtras, Integer.parseInt(recordAccountIds.get(selectedPosition)))) - main.parseFloatSafe(recMoney);
            database.updateField("acc_table", Integer.parseInt(recordAccountIds.get(selectedPosition)), "accMoney", Float.toString(newTotal));
        }

        recordAdapter.removeRecord(selectedPosition);
        database.deleteById("rec_table", rowId);

        Toast.makeText(this, this.getResources().getString(R.string.rec_delete1), Toast.LENGTH_SHORT).show();

        // Accounts are reloaded after the update so accountExtras holds the new value for the next
        // deletion.
        accountNames.clear();
        accountIds.clear();
        accountExtras.clear();
        accountCurrencies.clear();

        accountCursor = database.queryTable("acc_table");
        if (accountCursor.moveToFirst()) {
            do {
                accountNames.add(accountCursor.getString(1));
                accountIds.add(accountCursor.getInt(0));
                accountExtras.add(accountCursor.getString(4));
                accountCurrencies.add(accountCursor.getString(2));
            } while (accountCursor.moveToNext());
        }
        accountCursor.close();
        database.close();

        // The total is recomputed from the remaining rows with the same sign and rate rule as
        // queryRecords.
        float fTotalIn = 0;
        for (int i = 0; i < recordIds.size(); i++) {
            if (recordTypes.get(i).toString().equalsIgnoreCase("1"))
                fTotalIn = fTotalIn - (main.parseFloatSafe(recordMoneys.get(i)) * recordRates.get(i));
            else
                fTotalIn = fTotalIn + (main.parseFloatSafe(recordMoneys.get(i)) * recordRates.get(i));
        }

        recCountView.setText(this.getResources().getString(R.string.rec_rec) + main.formatWithPattern("", recordAdapter.getCount()));
        totalView.setText(this.getResources().getString(R.string.rec_total) + main.currencyName + " " + main.formatThousands(main.formatWithPattern("", fTotalIn)));
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Captures the row position when getView binds the info button, and sets selectedPosition from
     * it when that button is tapped.
     */
    public class RowMenuClickListener implements View.OnClickListener {
        private int position;

        public RowMenuClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            main.vibrateAsync(RecordActivity.this);
            selectedPosition = position;
            showRecordMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WidgetUpdater.updateWidgets();
    }
}
