/*
 * Lists items from item_table, each with its expense and income totals for a date range taken from
 * the starting intent's extras, and lets the user add, rename, reorder, inspect and delete them.
 * Row data lives in five parallel lists (ids, itemNames, expenses, incomes, revs) indexed by list
 * position, and the inner ItemAdapter renders from those lists. loadData and the add dialog fill
 * the lists, and the menu and drop handlers change them. The edit and sort buttons flip the two
 * mode fields and then refresh the adapter, which shows or hides per-row controls from those
 * modes. Moving to another month, by button or horizontal fling, finishes this instance and starts
 * a new one whose extras carry the shifted dates and month offset.
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;
import valneria.ui.widget.RowListener;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.feature.KindEditDialog;
import app.theme.ThemeManager;
import app.theme.ThemedActivity;
import valneria.enums.EEditMode;
import valneria.enums.ESortMode;
import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.view.DragNDropListView;
import valneria.helper.database.DatabaseHelper;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class ItemActivity extends ThemedActivity {

	/**
	 * Shared by loadData and the add dialog; each of them closes it after walking the item rows.
	 */
	public Cursor cursor;

	/**
	 * A new helper is created on every loadData call, and the add dialog, drop, rename and delete
	 * actions use whichever instance the last load created.
	 */
	public DatabaseHelper dbHelper;

	public Intent startIntent;
	/**
	 * The same bundle the activity was started with; showNextMonth and showPrevMonth write the new
	 * dates into it and hand it to the next instance.
	 */
	public Bundle extras;
	public ListView listView;

	/**
	 * Both bounds go to sumItemTotal's query as i_date >= startDate and i_date <= endDate, so both
	 * ends of the range are inclusive.
	 */
	public String startDate;

	public String endDate;

	/**
	 * Filled by loadData; sumItemTotal looks up each record's account here for its rate, and a
	 * delete recalculates every account in this list.
	 */
	public List<DataAccount> accounts = null;

	/**
	 * ids, itemNames, expenses, incomes and revs are parallel: index i of each describes row i,
	 * and every clear, add and remove touches all five so their sizes stay equal. The adapter's
	 * count comes from ids.
	 */
	public List<Integer> ids = new ArrayList<>();
	public List<String> itemNames = new ArrayList<>();
	public List<String> expenses = new ArrayList<>();
	public List<String> incomes = new ArrayList<>();
	/**
	 * The rev1 sort key of each row, held as strings; loadData renumbers these values and onDrop
	 * reads them to place a dragged row.
	 */
	public List<String> revs = new ArrayList<>();

	/**
	 * Row the menu acts on, set by a tap, long press or info button before the menu opens;
	 * onMenuChoice indexes the lists with it, so it must point at an existing row by then.
	 */
	public Integer selectedPosition = -1;
	/**
	 * Month offset passed between instances through extras; next and previous add or subtract 1
	 * before computing the new range.
	 */
	public int dateAdd = 0;
	public GestureDetector gestureDetector;
	public View.OnTouchListener touchListener;
	public ItemAdapter adapter;

	/**
	 * In Edit mode getView shows each row's info button; Normal hides it.
	 */
	public EEditMode editMode = EEditMode.Normal;


	/**
	 * In Edit mode getView shows each row's sort handle and dragging is enabled on a
	 * DragNDropListView.
	 */
	public ESortMode sortMode = ESortMode.Normal;

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
			if (main.vibrateEnabled) {
				((Vibrator)ItemActivity.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
			}
			// The position is stored before the menu opens because the menu callbacks read
			// selectedPosition rather than receiving the row.
			setSelectedPosition(ItemActivity.this, paramAnonymousInt);
			ItemActivity.openMenu(ItemActivity.this);
		}
	};

	public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Returning true consumes the long press, so the same touch does not also fire the item
		// click and open the menu twice.
		public boolean onItemLongClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView,
									   int paramAnonymousInt, long paramAnonymousLong) {
			setSelectedPosition(ItemActivity.this, paramAnonymousInt);
			ItemActivity.openMenu(ItemActivity.this);
			return true;
		}
	};

	public android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {

		public void onClick(View paramAnonymousView) {
			if (main.vibrateEnabled) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
			}
			// Result code 0 is RESULT_CANCELED, while the hardware back key in onKeyDown returns
			// RESULT_OK.
			setResult(0, startIntent);
			finish();
		}
	};

	public android.view.View.OnClickListener addClickListener = new android.view.View.OnClickListener() {

		public void onClick(View paramAnonymousView) {
			if (main.vibrateEnabled) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
			}
			final View view = LayoutInflater.from(ItemActivity.this).inflate(R.layout.dialog_subkind_edit, null);
			final EditText input = (EditText)view.findViewById(R.id.input);
			ThemeManager.applyEditTextStyle(input);
			new AlertDialog.Builder(ItemActivity.this, ThemeManager.getMenuCount())
					.setTitle(getString(R.string.item_additem))
					.setView(view)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface param2DialogInterface, int param2Int) {
							// An empty name only shows an alert; nothing is added and the list is
							// not reloaded.
							if (PrefUtils.isEmpty(input.getText().toString())) {
								DialogHelper.showAlertDialog(ItemActivity.this, getString(R.string.alert_title), getString(R.string.msg_addnull));
							} else {
								// A name that already exists only shows a toast, but the list is
								// still rebuilt below as it is after a successful add.
								if (DBMethod.isItemExist(ItemActivity.this, input.getText().toString())) {
									PrefUtils.showToast(ItemActivity.this, getString(R.string.err_item_already_exist));
								} else {
									dbHelper.addItem(input.getText().toString());
								}
								// The rebuild clears all five lists and re-queries in rev1
								// descending order; unlike loadData it does not renumber rev1, so
								// revs holds whatever rev1 values the table returns.
								adapter.clearAll();
								cursor = dbHelper
										.getDatabase()
										.rawQuery("select * from item_table  order by rev1 desc", new String[0]);
								if (cursor.moveToFirst()) {
									do {
										ids.add(Integer.valueOf(cursor.getInt(0)));
										itemNames.add(cursor.getString(1));
										// Column 0 is the item id, passed as a string to match
										// rec_table's i_item; action 1 selects the expense sum and
										// 2 the income sum.
										expenses.add(sumItemTotal(cursor.getString(0), startDate, endDate, 1));
										incomes.add(sumItemTotal(cursor.getString(0), startDate, endDate, 2));
										ItemActivity.getRevs(ItemActivity.this).add(cursor.getString(2));
									} while (cursor.moveToNext());
								}
								cursor.close();
								dbHelper.close();
								adapter.notifyDataSetChanged();
							}
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface param2DialogInterface, int param2Int) {
						}
					})
					.show();
		}
	};

	public DropListener dropListener = new DropListener() {

		public void onDrop(int paramAnonymousInt1, int paramAnonymousInt2) {
			ListAdapter localListAdapter = ItemActivity.getListView(ItemActivity.this).getAdapter();
			// The drop is forwarded only when the list's adapter is an ItemAdapter;
			// invalidateViews then redraws every visible row.
			if ((localListAdapter instanceof ItemAdapter)) {
				ItemAdapter ItemAdapter = (ItemAdapter) localListAdapter;
				ItemAdapter.onDrop(paramAnonymousInt1, paramAnonymousInt2);
				ItemActivity.getListView(ItemActivity.this).invalidateViews();
			}
		}
	};

	public RemoveListener removeListener = new RemoveListener() {

	};

	/**
	 * The dragged row is hidden and given a highlight background while it moves, and its icon, if
	 * the row has one, is hidden as well.
	 */
	public RowListener dragListener = new RowListener() {

		private Drawable savedBackground;
		private int highlightColor = 0xE0FFFFFF;

		// The row is hidden and highlighted while dragged. Its background is saved here so
		// onViewClick can restore it.
		public void onButtonClick(View paramAnonymousView) {
			paramAnonymousView.setVisibility(View.INVISIBLE);
			this.savedBackground = paramAnonymousView.getBackground();
			paramAnonymousView.setBackgroundColor(this.highlightColor);
			ImageView localImageView = (ImageView) paramAnonymousView.findViewById(R.id.preIcon_Kind);
			if (localImageView != null) {
				localImageView.setVisibility(View.INVISIBLE);
			}
		}

		public void onItemMove(int paramAnonymousInt1, int paramAnonymousInt2, ListView paramAnonymousListView) {
		}

		// Restores the background saved by onButtonClick, so it relies on onButtonClick having run
		// first for the same row.
		public void onViewClick(View paramAnonymousView) {
			paramAnonymousView.setVisibility(View.VISIBLE);
			paramAnonymousView.setBackgroundDrawable(this.savedBackground);
			ImageView localImageView = (ImageView) paramAnonymousView.findViewById(R.id.preIcon_Kind);
			if (localImageView != null) {
				localImageView.setVisibility(View.VISIBLE);
			}
		}
	};

	public View.OnClickListener editClickListener = new View.OnClickListener() {

		public void onClick(View paramAnonymousView) {
			if (main.vibrateEnabled) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
			}
			// Toggles between the two edit modes and relabels the button; notifyDataSetChanged
			// makes getView re-apply the info button visibility to every row.
			switch (ItemActivity.getEditMode(ItemActivity.this)) {
				case Normal :
					editMode = EEditMode.Edit;
					editButton.setText(getString(R.string.btn_edit_done));
					break;
				case Edit :
					editMode = EEditMode.Normal;
					editButton.setText(getString(R.string.btn_edit));
					break;
			}

			adapter.notifyDataSetChanged();
		}
	};

	public View.OnClickListener sortClickListener = new View.OnClickListener() {

		public void onClick(View paramAnonymousView) {
			if (main.vibrateEnabled) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
			}
			// Toggles the sort mode, relabels the button, and switches dragging on or off only
			// when the list is a DragNDropListView.
			switch (ItemActivity.getSortMode(ItemActivity.this)) {
				case Normal :
					sortMode = ESortMode.Edit;
					sortButton.setText(getString(R.string.btn_sort_done));
					if (ItemActivity.getListView(ItemActivity.this) instanceof DragNDropListView) {
						((DragNDropListView) ItemActivity.getListView(ItemActivity.this)).setDragEnable(true);
					}
					break;
				case Edit:
					sortMode = ESortMode.Normal;
					sortButton.setText(getString(R.string.btn_sort));
					if (ItemActivity.getListView(ItemActivity.this) instanceof DragNDropListView) {
						((DragNDropListView) ItemActivity.getListView(ItemActivity.this)).setDragEnable(false);
					}
					break;
			}

			adapter.notifyDataSetChanged();
		}
	};

	public ImageButton backButton;
	public Button kindButton;
	public Button editButton;
	public Button sortButton;

	/**
	 * Captures the row position at bind time; getView creates a new one on each bind in edit mode,
	 * so a recycled row's button always opens the menu for the row it currently shows.
	 */
	public class InfoClickListener implements View.OnClickListener {
		public int position;

		public InfoClickListener(int indexPosition) {
			position = indexPosition;
		}

		@Override
		public void onClick(View v) {
			if (main.vibrateEnabled) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
			}
			setSelectedPosition(ItemActivity.this, position);
			ItemActivity.openMenu(ItemActivity.this);
		}

	}

	/**
	 * Reads and writes the activity's parallel lists through the static accessors instead of
	 * keeping its own copy of the data.
	 */
	public class ItemAdapter extends BaseAdapter implements RemoveListener,
			DropListener {

		public LayoutInflater inflater;

		public ItemAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void onDrop(int paramInt1, int paramInt2) {
			// A drop onto the position just after the source, such as from 3 to 4, leaves the
			// order unchanged and is ignored.
			if (paramInt2 - paramInt1 - 1 != 0) {
				if (main.vibrateEnabled) {
					((Vibrator)ItemActivity.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
				}
				int revFrom = 0;
				// The dragged item gets the target row's rev1 plus 5, and an empty rev1 counts as
				// 0. After loadData the keys are 9990, 9980, 9970, so dragging row 0 onto row 2
				// writes 9975. Sorted in descending order, that places it between the old rows 1
				// and 2, and the reload then respaces every key by 10.
				if (!PrefUtils.isEmpty((String) ItemActivity.getRevs(ItemActivity.this).get(paramInt2)))
					revFrom = Integer.parseInt((String) ItemActivity.getRevs(ItemActivity.this).get(paramInt2));
				revFrom += 5;
				dbHelper.updateField("item_table", (Integer) ItemActivity.getIds(ItemActivity.this).get(paramInt1), "rev1", Integer.toString(revFrom));
				ItemActivity.reloadData(ItemActivity.this);
				adapter.notifyDataSetChanged();
			}
		}

		public void clearAll() {
			ItemActivity.getIds(ItemActivity.this).clear();
			ItemActivity.getItemNames(ItemActivity.this).clear();
			ItemActivity.getExpenses(ItemActivity.this).clear();
			ItemActivity.getIncomes(ItemActivity.this).clear();
			ItemActivity.getRevs(ItemActivity.this).clear();
		}

		/**
		 * A negative position, such as the initial -1, is ignored; a position at or past the list
		 * size throws IndexOutOfBoundsException from ArrayList.
		 */
		public void removeAt(int position) {
			if (position < 0) {
				return;
			}
			ItemActivity.getIds(ItemActivity.this).remove(position);
			ItemActivity.getItemNames(ItemActivity.this).remove(position);
			ItemActivity.getExpenses(ItemActivity.this).remove(position);
			ItemActivity.getIncomes(ItemActivity.this).remove(position);
			ItemActivity.getRevs(ItemActivity.this).remove(position);
			notifyDataSetChanged();
		}

		public int getCount() {
			return ItemActivity.getIds(ItemActivity.this).size();
		}

		public Object getItem(int paramInt) {
			return ItemActivity.getIds(ItemActivity.this).get(paramInt);
		}

		/**
		 * The position itself is returned, so item ids change whenever rows are reordered.
		 */
		public long getItemId(int paramInt) {
			return paramInt;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Views are inflated only when none is recycled; the ViewHolder stored in the tag
				// saves the findViewById lookups on later binds.
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.adapter_item, null);
					viewHolder = new ViewHolder();
					viewHolder.titleView = ((TextView) convertView.findViewById(R.id.preTitle_Item));
					viewHolder.inView = ((TextView) convertView.findViewById(R.id.preIn_Item));
					viewHolder.outView = ((TextView) convertView.findViewById(R.id.preOut_Item));
					viewHolder.infoButton = ((ImageView) convertView.findViewById(R.id.btnInfo));
					ImageView sortIcon = ((ImageView) convertView.findViewById(R.id.btnSort));
					viewHolder.infoLayout = ((RelativeLayout) convertView.findViewById(R.id.layoutBtnInfo));
					viewHolder.sortLayout = ((RelativeLayout) convertView.findViewById(R.id.layoutBtnSort));
					// Theme colours are applied only at inflation, and recycled rows keep them.
					ThemeManager.applyTextColors(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.titleView.setText(ItemActivity.getItemNames(ItemActivity.this).get(position).toString());
				// Each amount is shown as sign, currency name and the total formatted by
				// main.formatThousands.
				viewHolder.inView.setText(main.inSign + " " + main.currencyName + " " + main.formatThousands(ItemActivity.getIncomes(ItemActivity.this).get(position).toString()));
				viewHolder.outView.setText(main.outSign + " " + main.currencyName + " " + main.formatThousands(ItemActivity.getExpenses(ItemActivity.this).get(position).toString()));


			// Visibility is set on every bind because a recycled row still carries the visibility
			// from the row it last showed.
			switch (ItemActivity.getSortMode(ItemActivity.this)) {
				case Normal:
					viewHolder.sortLayout.setVisibility(View.GONE);
					break;
				case Edit:
					viewHolder.sortLayout.setVisibility(View.VISIBLE);
					break;
			}

			switch (ItemActivity.getEditMode(ItemActivity.this)) {
				case Normal:
					viewHolder.infoLayout.setVisibility(View.GONE);
					break;
				case Edit:
					viewHolder.infoLayout.setVisibility(View.VISIBLE);
					viewHolder.infoButton.setOnClickListener(new InfoClickListener(position));
					break;
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView titleView;
			public TextView inView;
			public TextView outView;
			public ImageView infoButton;
			public RelativeLayout infoLayout;
			public RelativeLayout sortLayout;
		}
	}

	@Override
	public void finalize() {
		dbHelper.close();
	}

	@Override
	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
	{if ((paramInt1 == 2001) && (paramInt2 == -1)) {
		onCreate(this.extras);
	}
	super.onActivityResult(paramInt1, paramInt2, paramIntent);
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// The locale is set before setContentView so the inflated layout uses the chosen language.
		main.setLocale(this, main.languageCode);
		try {
			// requestWindowFeature must run before setContentView; any exception is only printed
			// so that layout setup can continue.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_item);
		ButterKnife.bind(this);
		Analytics.logScreen(ItemActivity.this, "專案管理頁面");
		this.startIntent = getIntent();
		// The starting intent must carry extras with startDate and endDate; dateAdd reads 0 when
		// absent.
		this.extras = getIntent().getExtras();
		extras.getString("kind");
		this.startDate = this.extras.getString("startDate");
		this.endDate = this.extras.getString("endDate");
		this.dateAdd = this.extras.getInt("dateAdd");
		TextView localTextView = (TextView) findViewById(R.id.item_queryRange);
		localTextView.setText(this.startDate + "~" + this.endDate);
		setTitle(getResources().getString(R.string.app_name) + "- "
				+ getResources().getString(R.string.item_title));
		// loadData runs before the adapter is attached, so the lists are full when the list first
		// asks for its count.
		loadData();

			adapter = new ItemAdapter(this);
			listView = new ListView(this);

		// The list from the layout replaces the ListView created just above, and the adapter and
		// listeners are attached to the layout's list.
		listView = ((ListView) findViewById(R.id.prelist_item));
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.listView.setOnItemLongClickListener(this.itemLongClickListener);

		// Drag-and-drop listeners are wired only when sorting is enabled globally and the layout
		// list is a DragNDropListView; dragging starts enabled only if sortMode is already Edit.
		if (main.sortEnabled) {
			if (listView instanceof DragNDropListView) {
				((DragNDropListView) listView).setDropListener(this.dropListener);
				((DragNDropListView) listView).setRemoveListener(this.removeListener);
				((DragNDropListView) listView).setDragListener(this.dragListener);
				((DragNDropListView) listView).setDragEnable(sortMode != ESortMode.Normal);
			}
		}

		registerForContextMenu(this.listView);

		backButton = ((ImageButton)findViewById(R.id.btn_back));
		backButton.setOnClickListener(this.backClickListener);
		kindButton = ((Button)findViewById(R.id.mBtnKind_item));
		kindButton.setOnClickListener(this.addClickListener);
		editButton = ((Button)findViewById(R.id.mBtnEdit));
		editButton.setOnClickListener(this.editClickListener);
		sortButton = ((Button)findViewById(R.id.mBtnSort));
		sortButton.setOnClickListener(this.sortClickListener);

		// The sort label is set to match sortMode, which keeps its value when onCreate runs again
		// on the same instance.
		switch (sortMode) {
			case Normal :
				sortMode = ESortMode.Normal;
				sortButton.setText(getString(R.string.btn_sort));
				break;
			case Edit:
				sortMode = ESortMode.Edit;
				sortButton.setText(getString(R.string.btn_sort_done));
				break;
		}

			// The touch listener passes every list touch to the detector and returns its result,
			// so only a recognised fling consumes the event.
			this.gestureDetector = new GestureDetector(new GestureListener());
			this.touchListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (getGestureDetector(ItemActivity.this) != null) {
						return getGestureDetector(ItemActivity.this).onTouchEvent(event);
					}
					return false;
				}
			};
			this.listView.setOnTouchListener(this.touchListener);
	}

	public final void loadData() {

		// All five lists are cleared together before refilling, so repeated loads do not duplicate
		// rows.
		ids.clear();
		itemNames.clear();
		expenses.clear();
		incomes.clear();
		revs.clear();


		// A new helper and a new account list are built on every call, and sumItemTotal below
		// depends on accounts being loaded first.
		dbHelper = new DatabaseHelper(this);
		accounts = new DBMethod().getAccounts(this);
		cursor = dbHelper
				.getDatabase()
				.rawQuery("select * from item_table  order by rev1 desc", null);
		if (cursor.moveToFirst()) {
			do {
				ids.add(Integer.valueOf(cursor.getInt(0)));
				itemNames.add(cursor.getString(1));
				expenses.add(sumItemTotal(cursor.getString(0), startDate, endDate, 1));
				incomes.add(sumItemTotal(cursor.getString(0), startDate, endDate, 2));
				revs.add(cursor.getString(2));
			} while (cursor.moveToNext());
		}
		// Renumber the sort order so items stay spaced apart for later drops
		int rev = 10000;
		// For three items the keys become 9990, 9980 and 9970. The gap of 10 leaves room for
		// onDrop's +5 to fit a row between two neighbours.
		for (int i = 0; i < ids.size(); i++) {
			rev -= 10;
			revs.set(i, Integer.toString(rev));
			// One update per item writes the new key back to rev1, so the stored order matches the
			// renumbered in-memory order.
			dbHelper.updateField("item_table", ids.get(i), "rev1", Integer.toString(rev));
		}


		cursor.close();
		dbHelper.close();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, so a held key does not finish twice; this path returns
		// RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK, startIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@OnClick
	public void onViewClicked(View view) {
		main.vibrateAsync(this);

		// Ids other than the two month buttons get only the vibration.
		int id = view.getId();
		if (id == R.id.btn_last_time) {
			Analytics.logEvent(ItemActivity.this, "專案管理-點擊上一個月");
			showPrevMonth();
		} else if (id == R.id.btn_next_time) {
			Analytics.logEvent(ItemActivity.this, "專案管理-點擊下一個月");
			showNextMonth();
		}

	}

	/**
	 * Sums one item's records in rec_table between the inclusive dates, converting each amount by
	 * its account's rate. Type 1 records add to the expense total and type 2 to the income total,
	 * and the amounts are combined as decimal strings through DecimalUtils. For example, an
	 * expense of 100 in an account with rate 0.5 adds 50 to the expense total.
	 */
	public final String sumItemTotal(String item, String startDate, String endDate, int action) {
		String str = "0";
		String strOut = "0";
		String strIn = "0";
		SQLiteDatabase db = dbHelper.getDatabase();
		String sqlWhere = "select  " + "i_type" + "," + "i_money" + ","
				+ "i_account" + "," + "i_rev1" + "  FROM " + "rec_table" + " WHERE  "
				+ "i_item" + "=? and " + "i_date" + ">=? and "
				+ "i_date" + " <=? " + "";
		Cursor cursor = db.rawQuery(
				sqlWhere,
				new String[] { item, startDate, endDate });
		if (cursor.moveToFirst()) {

			do {
			int isRev = cursor.getInt(3);
				// A record is counted unless transfers are enabled and its i_rev1 flag is 1.
				if ((main.transEnabled) && (isRev != 1)
						|| (!main.transEnabled)) {

					int accountIndex = KindEditDialog.indexOfId(this.accounts,
							cursor.getInt(2));
					String accountRate = accounts.get(accountIndex).Rate;
					// A rate that is not numeric or is "0" is replaced by 1, so those amounts are
					// counted at face value rather than dropped to zero.
					if ((!DecimalUtils.isNumeric(accountRate)) || (accountRate.equalsIgnoreCase("0"))) {
						accountRate = "1";
					}
					//項目總支出和總收入
					if (cursor.getInt(0) == 1) {
						strOut = DecimalUtils.add2(strOut,
								DecimalUtils.multiply2(cursor.getString(1), accountRate));
					}
					if (cursor.getInt(0) == 2) {
						strIn = DecimalUtils.add2(strIn,
								DecimalUtils.multiply2(cursor.getString(1), accountRate));
					}
					}

			} while (cursor.moveToNext());
		}
		cursor.close();
		// Any action other than 1 returns the income total.
		if (action == 1)
			str = strOut;
		else
			str = strIn;
		db.close();
		return str;
	}

	/**
	 * These static accessors take the activity as a parameter, and the listeners and adapter use
	 * them to reach its state.
	 */
	public static EEditMode setEditMode(ItemActivity item,
										 EEditMode mode) {
		item.editMode = mode;
		return item.editMode;
	}

	public static EEditMode getEditMode(ItemActivity item) {
		return item.editMode;
	}

	public static List getAccounts(ItemActivity item) {
		return item.accounts;
	}

	public static ESortMode setSortMode(ItemActivity item, ESortMode mode) {
		item.sortMode = mode;
		return item.sortMode;
	}

	public static ESortMode getSortMode(ItemActivity item) {
		return item.sortMode;
	}

	/**
	 * The list getters return raw List types, so callers cast elements such as revs entries to
	 * String.
	 */
	public static List getRevs(ItemActivity item) {
		return item.revs;
	}

	public static List getIds(ItemActivity item) {
		return item.ids;
	}

	public static List getItemNames(ItemActivity item) {
		return item.itemNames;
	}

	public static List getIncomes(ItemActivity item) {
		return item.incomes;
	}

	public static List getExpenses(ItemActivity item) {
		return item.expenses;
	}

	public static void swipeNextMonth(ItemActivity item) {
		item.showNextMonth();
	}

	public static void swipePrevMonth(ItemActivity item) {
		item.showPrevMonth();
	}

	public static void openMenu(ItemActivity item) {
		item.showItemMenu();
	}

	public static void reloadData(ItemActivity item) {
		item.loadData();
	}

	public static Integer setSelectedPosition(ItemActivity item,
											  Integer indexPosition) {
		item.selectedPosition = indexPosition;
		return item.selectedPosition;
	}

	public static void handleMenuChoice(ItemActivity item, int choiceMode) {
		item.onMenuChoice(choiceMode);
	}

	public static String queryTotal(ItemActivity item, String itemName,
									String startDate, String endDate, int viewId) {
		return item.sumItemTotal(itemName, startDate, endDate, viewId);
	}

	public static Integer getSelectedPosition(ItemActivity item) {
		return item.selectedPosition;
	}

	public static GestureDetector getGestureDetector(ItemActivity paramItem) {
		return paramItem.gestureDetector;
	}

	public static ListView getListView(ItemActivity paramItem) {
		return paramItem.listView;
	}

	public static Button getEditButton(ItemActivity paramItem) {
		return paramItem.editButton;
	}

	public static Button getSortButton(ItemActivity paramItem) {
		return paramItem.sortButton;
	}

	/**
	 * Detects horizontal flings on the list for month navigation, and its other callbacks do
	 * nothing.
	 */
	public class GestureListener  implements GestureDetector.OnGestureListener {

		/**
		 * Returning false leaves the touch unconsumed at its start, so the list can still scroll
		 * and handle clicks.
		 */
		public boolean onDown(MotionEvent paramMotionEvent)	{
			return false;
		}
		//橫向手勢
		public boolean onFling(MotionEvent moveStart,
							   MotionEvent moveEnd, float moveVelocityX,
							   float moveVelocityY)
		{
			// A fling that moves more than 250 pixels vertically is ignored, so vertical scrolling
			// does not change the month.
			if (Math.abs(moveStart.getY() - moveEnd.getY()) > 250.0F)
				return false;
			// A right-to-left fling needs more than 150 pixels of travel and a horizontal speed
			// over 200. Starting at x 400 and ending at x 200 at 900 pixels per second moves to
			// the next month; the mirrored fling moves to the previous one.
			if (moveStart.getX() - moveEnd.getX() > 150.0F
					&& Math.abs(moveVelocityX) > 200.0F) {
				Analytics.logEvent(ItemActivity.this, "專案管理-滑動下一個月");
				ItemActivity.swipeNextMonth(ItemActivity.this);
				return true;
			}
			if (moveEnd.getX() - moveStart.getX() > 150.0F
					&& Math.abs(moveVelocityX) > 200.0F) {
				Analytics.logEvent(ItemActivity.this, "專案管理-滑動上一個月");
				ItemActivity.swipePrevMonth(ItemActivity.this);
				return true;
			}
			return false;
		}

		public void onLongPress(MotionEvent paramMotionEvent)
		{}

		public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2,
								float paramFloat1, float paramFloat2)
		{return false;}

		public void onShowPress(MotionEvent paramMotionEvent)
		{}

		public boolean onSingleTapUp(MotionEvent paramMotionEvent)
		{return false;}

	}

	public final void showNextMonth() {
		// This instance finishes and a new one is started for the shifted month, so the back stack
		// does not grow with each swipe.
		finish();
		if (main.vibrateEnabled) {
			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
		}
		Intent intent = new Intent();
		intent.setClass(ItemActivity.this, ItemActivity.class);
		dateAdd += 1;
		// The new range comes from DateUtils.getMonthDate, with selector 2 for the start date and
		// 3 for the end date, for the updated offset, and is written into the shared extras
		// bundle.
		extras.putString("startDate",
				DateUtils.getMonthDate(this, 2, dateAdd));
		extras.putString("endDate",
				DateUtils.getMonthDate(this, 3,
						dateAdd));
		extras.putInt("dateAdd", dateAdd);
		intent.putExtras(extras);
		startActivityForResult(intent, 2001);

		// The animations slide the new month in from the right; showPrevMonth uses the mirrored
		// pair.
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	public final void showPrevMonth() {
		finish();
		if (main.vibrateEnabled) {
			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
		}
		Intent intent = new Intent();
		intent.setClass(ItemActivity.this, ItemActivity.class);
		// The offset is decreased here, and the same getMonthDate selectors compute the range as
		// in showNextMonth.
		this.dateAdd -= 1;

		extras.putString("startDate",
				DateUtils.getMonthDate(this, 2, dateAdd));
		extras.putString("endDate",
				DateUtils.getMonthDate(this, 3, dateAdd));
		extras.putInt("dateAdd", dateAdd);
		intent.putExtras(extras);
		startActivityForResult(intent, 2001);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * The four entries' order must match the indices 0 to 3 handled by onMenuChoice; picking one
	 * closes the dialog, then dispatches the index.
	 */
	public final void showItemMenu() {
		List<String> menuItems = new ArrayList<>();
		menuItems.add(getResources().getString(R.string.item_menu1));
		menuItems.add(getResources().getString(R.string.item_menu2));
		menuItems.add(getResources().getString(R.string.item_menu3));
		menuItems.add(getResources().getString(R.string.item_menu4));
		CharSequence[] choices = menuItems.toArray(new String[menuItems.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeManager.getMenuCount());
		builder.setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				ItemActivity.handleMenuChoice(ItemActivity.this, which);
			}
		});
		builder.setTitle(getResources().getString(R.string.main_menu3_title));
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Index 0 opens the record list for the selected item, 1 renames it, 2 shows its all-time
	 * totals and 3 deletes it, each acting on selectedPosition.
	 */
	public final void onMenuChoice(int paramInt) {
		String str1;
		if (paramInt == 0) {
			Intent localIntent = new Intent();
			localIntent.setClass(this, RecordActivity.class);
			Bundle localBundle = new Bundle();
			localBundle.putInt("wedget", 1);
			localBundle.putString("startDate", this.startDate);
			localBundle.putString("endDate", this.endDate);
			// The item is passed by its id as a string, along with this screen's date range.
			localBundle.putString("item", Integer.toString(ids.get(selectedPosition).intValue()));
			localIntent.putExtras(localBundle);
			startActivityForResult(localIntent, 2001);
		}
		if (paramInt == 1) {
			if (main.vibrateEnabled) {
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
			}
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_subkind_edit, null);
			final EditText localEditText = (EditText) view.findViewById(R.id.input);
			localEditText.setText(itemNames.get(selectedPosition));
			ThemeManager.applyEditTextStyle(localEditText);
			new AlertDialog.Builder(this, ThemeManager.getMenuCount())
					.setTitle(getString(R.string.item_updateitem))
					.setView(view)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface param2DialogInterface, int param2Int) {
							// The new name is written to itemtext and then mirrored into
							// itemNames, so the row updates without a reload.
							dbHelper.updateField("item_table", ids.get(selectedPosition), "itemtext",
									localEditText.getText().toString());
							itemNames.set(selectedPosition, localEditText.getText().toString());
							adapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface param2DialogInterface, int param2Int) {
						}
					})
					.show();
		}
		final int count;
		if (paramInt == 2) {
			// The row's totals are recomputed over 1980/01/01 to 2050/12/31 and replace its range
			// totals until the next load; the other rows keep their range totals.
			expenses.set(selectedPosition, sumItemTotal(
					Integer.toString(ids.get(selectedPosition)), "1980/01/01",
					"2050/12/31", 1));
			incomes.set(selectedPosition, sumItemTotal(
					Integer.toString(ids.get(selectedPosition)), "1980/01/01",
					"2050/12/31", 2));
			adapter.notifyDataSetChanged();
		}
		if (paramInt == 3) {

			// At least one item must remain: with one or fewer rows only a short toast is shown,
			// since duration 0 is Toast.LENGTH_SHORT.
			if (this.ids.size() <= 1) {
				Toast.makeText(this,
						getResources().getString(R.string.msg_delete_limit1),
						0).show();
			} else {

			// The record count is taken before deletion; it fills the confirmation message and
			// decides whether the account balances are recalculated.
			count = new DBMethod().countItemRecords(this,
					ids.get(selectedPosition).intValue());
			str1 = getString(R.string.dlg_del_item_msg);
			String str2 = getString(R.string.dlg_del_msg2);

			// The message is formatted with the item name and its record count, and the deletion
			// runs only if the callback reports a confirmation.
			DialogHelper.showConfirmDialogAsync(this,
					getString(R.string.dlg_del_title),
					getString(R.string.dlg_del_title2),
					String.format(str1, itemNames.get(selectedPosition),
							String.valueOf(count)), str2,
					new DialogHelper.ConfirmCallback() {
						public void onResult(boolean confirmed) {
							if (confirmed) {
							dbHelper.deleteItem(
									ItemActivity.this.ids
											.get(selectedPosition));
							Toast.makeText(
									ItemActivity.this,
									getResources()
											.getString(R.string.item_delete2),
									0).show();

							// Balances are recalculated for every loaded account only when the
							// deleted item had records.
							if (count > 0) {
								DBMethod localDatabase = new DBMethod();
								for (DataAccount account : (List<DataAccount>) ItemActivity.getAccounts(ItemActivity.this)) {
									localDatabase.recalculateAccountMoney(ItemActivity.this, account);
								}
							}
							// Removing the row through the adapter drops it from all five lists
							// and refreshes the list without querying the database again.
							adapter.removeAt(ItemActivity.getSelectedPosition(ItemActivity.this));
						}
					}
					});

		}
		}


	}
}
