/*
 * Shows the list of cycle entries from CycleAdapter and lets the user edit, delete or add them.
 * Tapping a row stores its position in selectedPosition and opens an Edit/Delete dialog; the
 * chosen index goes through handleMenuChoice to performAction. Edit and Add both open
 * ExpenseManagerActivity in Cycle recording mode: Edit passes the row's ID and type, and Add
 * passes a kind value. onResume reloads the adapter and shows the reminder text when the list is
 * empty, so changes made in the other screen appear on return.
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import adapters.CycleAdapter;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.ERecordMode;
import valneria.model.DataCycle;
import valneria.utils.PrefUtils;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import app.theme.ThemedActivity;

public class CycleActivity extends ThemedActivity implements AdapterView.OnItemClickListener
{
	@BindView(R.id.bg)
	LinearLayout mBg;
	@BindView(R.id.header)
	RelativeLayout mHeader;
	@BindView(R.id.btn_add)
	Button mBtnAdd;
	@BindView(R.id.title_remind)
	TextView mTitleRemind;
	@BindView(R.id.title)
	TextView mTitle;

	/**
	 * These match the order in showOptionsDialog: edit is added first (index 0) and delete second
	 * (index 1). Reordering that list changes which action runs.
	 */
	private static final int MENU_EDIT = 0;
	private static final int MENU_DELETE = 1;

	@BindView(R.id.listview)
	public ListView mListview;
	CycleAdapter adapter = null;
	/**
	 * Written by onItemClick before the dialog opens and read by performAction when an option is
	 * chosen.
	 */
	int selectedPosition = 0;

	/**
	 * Static hop that forwards the dialog's item index to the instance.
	 */
	private static void handleMenuChoice(CycleActivity activity, int which)
	{
		activity.performAction(which);
	}

	private void performAction(int which)
	{
		main.vibrateAsync(this);
		if (which==MENU_EDIT)
		{
			DataCycle cycle = adapter.getCycles().get(selectedPosition);

			Intent intent = new Intent();
			intent.setClass(CycleActivity.this, ExpenseManagerActivity.class);
			Bundle bundle = new Bundle();
			// Example: a cycle with ID 42 and Type 2 sends mode "1", modeid "42" and modeType 2,
			// together with the Cycle recording mode value.
			bundle.putString("mode", "1");
			bundle.putString("modeid", Integer.toString(cycle.ID));
			bundle.putInt("modeType", cycle.Type);
			bundle.putInt("Mode_Recording", ERecordMode.Cycle.getValue());

			intent.putExtras(bundle);
			// The result is not inspected in onActivityResult; the list is refreshed by onResume
			// when this screen returns.
			startActivityForResult(intent, CycleStartValue);
		}
		if (which==MENU_DELETE)
		{
			adapter.removeCycle(selectedPosition);
			PrefUtils.showToast(this, getString(R.string.cycle_delete));
		}
	}

	private void showOptionsDialog()
	{
		List<String> lstMenu = new ArrayList<>();
		lstMenu.add(getResources().getString(R.string.btn_edit));
		lstMenu.add(getResources().getString(R.string.btn_delete));
		CharSequence[] itemsSelection=lstMenu.toArray(new String[lstMenu.size()]);
		// ThemeManager.getMenuCount() is passed as the dialog's theme argument.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeManager.getMenuCount());
		// Item 0 is preselected. Tapping any item closes the dialog and runs its action at once,
		// so Delete has no confirmation step.
		builder.setSingleChoiceItems(itemsSelection, 0, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.cancel();

				handleMenuChoice(CycleActivity.this, item);
			}
		});

		builder.setTitle(getResources().getString(R.string.main_menu3_title));
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	//********************************************************************************
	// Override methods
	//********************************************************************************
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only delegates; the reload happens in onResume.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Analytics.logScreen(this, "固定收支提醒頁面");

		setContentView(R.layout.activity_cycle_remind);
		// Fills the @BindView fields and click bindings through CycleActivity_ViewBinding.
		// mListview is null until then, so the adapter setup has to follow.
		ButterKnife.bind(this);

		adapter = new CycleAdapter(this);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId)
	{
		main.vibrateAsync(this);
		selectedPosition = position;
		showOptionsDialog();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// loadData refreshes the adapter's list before notifying the view. A null or empty list
		// shows mTitleRemind.
		adapter.loadData();
		adapter.notifyDataSetChanged();
		List<DataCycle> cycles=adapter.getCycles();
		if (cycles!=null&&cycles.size()>0)
		{
			mTitleRemind.setVisibility(View.GONE);
		}
		else
		{
			mTitleRemind.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Used both as the request code and, as the string "1001", as the kind extra for a new entry.
	 */
	private static final int CycleStartValue = 1001;

	/**
	 * Bound to both buttons by CycleActivity_ViewBinding through debounced listeners.
	 */
	@OnClick({ R.id.btn_back, R.id.btn_add })
	public void onViewClicked(View view)
	{
		main.vibrateAsync(this);
		switch (view.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
		{
			Intent intent = new Intent();
			intent.setClass(this, ExpenseManagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("kind", "" + CycleStartValue);
			// A new entry always starts with modeType 1; Edit passes the row's own type instead.
			bundle.putInt("modeType", 1);

			bundle.putInt("Mode_Recording", ERecordMode.Cycle.getValue());
			intent.putExtras(bundle);
			startActivityForResult(intent, CycleStartValue);
			break;
		}
		}
	}
}
