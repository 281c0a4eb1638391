/*
 * Shows the current choice of a ChoiceListAdapter as an icon and title. A tap opens a dialog that
 * lists every choice plus an optional add row. A tap vibrates, notifies the OpenListener, then
 * calls showDialog with a SelectionCallback. Picking a row closes the dialog and reports the row
 * index, and the add row reports -1. The callback updates the shown icon and title and
 * selectedPosition, then forwards the index to the item-selected listener. setAdapter must run
 * before the selection methods or a tap, since they read the adapter.
 */
package valneria.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.valneria.R;
import com.lib.valneria.main;

import adapters.ChoiceListAdapter;
import app.theme.ThemeManager;
import valneria.utils.MarqueeUtils;
import valneria.utils.PrefUtils;

public class CWSpinner extends LinearLayout implements View.OnClickListener {

	public static enum ECWSpinColor {
		Normal, Pink
	}

	public static enum ECWSpinMode {
		InKind, InKinds, OutKind, OutKinds, Account, Project
	}

	/**
	 * Used for vibration and for the dialog. showDialog overwrites it with the context it receives
	 * and casts it to Activity there.
	 */
	public Context context;
	public ImageView iconView;
	public TextView titleView;
	public ChoiceListAdapter adapter;
	public OpenListener openListener;
	public AdapterView.OnItemSelectedListener itemSelectedListener;

	/**
	 * selectedPosition is the index currently shown. savedPosition keeps the index held when the
	 * add row was chosen, so restoreSelection can bring it back. colorMode is the drawable for the
	 * dialog's title bar; leaving it at this default lets the theme choose instead.
	 */
	public int selectedPosition = 0, savedPosition = 0, colorMode = R.drawable.cus_dlg_top_bg;
	public String title = "", addLabel = "";
	/**
	 * When false the dialog hides its add row, so the callback never receives -1.
	 */
	public boolean showAdd = true;

	public CWSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_item_spinner, this);

		this.context = context;
		this.titleView = (TextView) layout.findViewById(R.id.textview);
		this.iconView = (ImageView) layout.findViewById(R.id.imageview);

		// Default dialog title and add-row label; setLabels replaces both.
		this.title = context.getString(R.string.out_in_dlg_title1);
		this.addLabel = context.getString(R.string.out_in_dlg_add1);

		this.setOnClickListener(this);
		MarqueeUtils.enableAutoSizeText(titleView);
	}

	public void setShowAdd(boolean showAdd) {
		this.showAdd = showAdd;
	}

	public int getCount() {
		return adapter.getCount();
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	public String getSelectedTitle() {
		return titleView.getText().toString();
	}

	/**
	 * Same clamping and display update as setSelection, but the item-selected listener is not
	 * called.
	 */
	public void setSelectionWithNoCallback(int position) {
		if (position < 0) {
			position = 0;
		} else if (position >= adapter.getCount()) {
			position = adapter.getCount() - 1;
		}

		setDisplay(adapter.getIconId(position), adapter.getTitle(position));
		selectedPosition = position;
	}

	/**
	 * Clamps the index into the adapter's range: with 5 items, -3 becomes 0 and 7 becomes 4. With
	 * an empty adapter the upper branch yields -1, which is then passed to the adapter. The
	 * listener receives a null parent and view and id 0, so handlers can only use the position
	 * argument.
	 */
	public void setSelection(int position) {
		if (position < 0) {
			position = 0;
		} else if (position >= adapter.getCount()) {
			position = adapter.getCount() - 1;
		}

		setDisplay(adapter.getIconId(position), adapter.getTitle(position));
		selectedPosition = position;

		if (itemSelectedListener != null) {
			itemSelectedListener.onItemSelected(null, null, position, 0);
		}
	}

	/**
	 * Copies back the index saved when the add row was picked. Only selectedPosition changes; the
	 * shown icon and title stay as they are.
	 */
	public void restoreSelection() {
		selectedPosition = savedPosition;
	}

	public void setLabels(String title, String addLabel) {
		this.title = title;
		this.addLabel = addLabel;
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	public void setOnIClickListener(OpenListener listener) {
		this.openListener = listener;
	}

	public final void setDisplay(int iconId, String title) {
		this.iconView.setImageResource(iconId);
		this.titleView.setText(title);
	}

	/**
	 * Shows item 0 at once, so the adapter needs at least one item at this point. selectedPosition
	 * is not reset here.
	 */
	public void setAdapter(ChoiceListAdapter adapter) {
		this.adapter = adapter;
		setDisplay(adapter.getIconId(0), adapter.getTitle(0));
	}

	/**
	 * Clamps and shows the item like setSelectionWithNoCallback, without calling the listener.
	 */
	public void applySelection(int position, boolean autoFill) {

		if (position < 0) {
			position = 0;
		} else if (position >= adapter.getCount()) {
			position = adapter.getCount() - 1;
		}

		setDisplay(adapter.getIconId(position), adapter.getTitle(position));
		selectedPosition = position;
	}

	/**
	 * API 13 and later read the size into a Point; older releases use Display.getWidth. The result
	 * is the default display's width in pixels and sets the dialog width.
	 */
	public final int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			return size.x;
		} else {
			return display.getWidth();
		}
	}

	/**
	 * Height counterpart of getScreenWidth; it sets the height of the dialog's list.
	 */
	public final int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			return size.y;
		} else {
			return display.getHeight();
		}
	}

	/** Sets the background resource of the dialog's title bar. */
	public void setColorMode(int resId) {
		this.colorMode = resId;
	}

	@Override
	public void onClick(View v) {
		// Vibration and the OpenListener both run before the dialog is built.
		main.vibrateAsync(context);

		if (openListener != null) {
			openListener.onOpen();
		}

		showDialog(context, this.adapter, this.title, this.addLabel, new SelectionCallback() {
			@Override
			public void onItemChosen(int position) {

				// The chosen index is applied only when an item-selected listener is set. Without
				// one, picking a row leaves the display and selectedPosition unchanged.
				if (itemSelectedListener != null) {
					// -1 means the add row. The current selection is stored in savedPosition and
					// the listener gets -1, while the shown item stays the same.
					if (position == -1) {
						savedPosition = getSelectedPosition(CWSpinner.this);
						itemSelectedListener.onItemSelected(null, null, -1, 0);
					} else {
						// A list row is shown and stored without clamping, because the ListView
						// only reports indexes it holds.
						setDisplay(adapter.getIconId(position), adapter.getTitle(position));
						setSelectedPosition(CWSpinner.this, position);
						itemSelectedListener.onItemSelected(null, null, position, 0);
					}
				}
			}
		});
	}

	public static interface OpenListener {
		void onOpen();
	}

	public static interface SelectionCallback {
		void onItemChosen(int position);
	}

	public void showDialog(Context context, ChoiceListAdapter l, String title, String addLabel,
			final SelectionCallback callback) {

		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		this.context = context;

		// The context must be an Activity, because its inflater is reached through a cast.
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_choice_item_list, null);
		ThemeManager.applyTheme(layout);
		
		RelativeLayout buttonAdd = (RelativeLayout) layout.findViewById(R.id.btn_new);
		RelativeLayout top = (RelativeLayout) layout.findViewById(R.id.top);
		TextView titleView = (TextView) layout.findViewById(R.id.text_title);
		TextView addLabelView = (TextView) layout.findViewById(R.id.text_new);
		ListView list = (ListView) layout.findViewById(R.id.listview);
		View line = layout.findViewById(R.id.line);

		titleView.setText(title);
		addLabelView.setText(addLabel);

		buttonAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				main.vibrateAsync(getContext(CWSpinner.this));
				dialog.dismiss();
				callback.onItemChosen(-1);
			}
		});

		if (!showAdd) {
			buttonAdd.setVisibility(View.GONE);
		}
			
		top.setBackgroundResource(colorMode);

		LayoutParams params = (LayoutParams) list.getLayoutParams();
		// This is integer math. A 1920-pixel-high screen gives 1920/5*3 = 1152 for the height. A
		// 1080-wide screen gives 1080/5 = 216, then 216*4f = 864 for the width. The values are
		// written into the list's params object, which is then set on the whole layout.
		params.height = getScreenHeight(context) / 5 * 3;
		params.width = (int) (getScreenWidth(context) / 5 * 4f);
		layout.setLayoutParams(params);
		list.setAdapter(l);

		// A row tap dismisses the dialog before reporting its index, in the same order as the add
		// button, which reports -1.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				main.vibrateAsync(getContext(CWSpinner.this));
				dialog.dismiss();
				callback.onItemChosen(index);
			}
		});

		// Dark themes swap the dialog body background; light themes keep the layout's own.
		if (!ThemeManager.isLightTheme()) {
			layout.setBackgroundResource(R.drawable.cus_dlg_bg_dark);
		}
		
		// This replaces the default colorMode background set above with the theme's top background.
		top.setBackgroundResource(colorMode != R.drawable.cus_dlg_top_bg ? colorMode
				: ThemeManager.getCurrentTheme().dialogTopBackground);
		line.setBackgroundColor(ThemeManager.getCurrentTheme().lineColor);
		addLabelView.setTextColor(ThemeManager.getCurrentTheme().normalTextColor);

		// The title feature must be requested before setContentView. The window background is made
		// transparent so only the layout's drawable shows, and the screen behind is dimmed by 0.7.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(layout);
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}
	
	/**
	 * Static accessors on a given spinner. The callbacks above use getContext, getSelectedPosition
	 * and setSelectedPosition.
	 */
	public static Context getContext(CWSpinner view) {
		return view.context;
	}
	
	public static void applyDisplay(CWSpinner view, int iconId, String title) {
		view.setDisplay(iconId, title);
	}
	
	/**
	 * Returns the value written. No clamping or display update happens.
	 */
	public static int setSelectedPosition(CWSpinner view, int value) {
		view.selectedPosition = value;
		return value;
	}
	
	public static int setSavedPosition(CWSpinner view, int value) {
		view.savedPosition = value;
		return value;
	}
	
	public static int getSelectedPosition(CWSpinner view) {
		return view.selectedPosition;
	}
	
	public static AdapterView.OnItemSelectedListener getItemSelectedListener(CWSpinner view) {
		return view.itemSelectedListener;
	}
	
	public static ChoiceListAdapter getAdapter(CWSpinner view) {
		return view.adapter;
	}
}
