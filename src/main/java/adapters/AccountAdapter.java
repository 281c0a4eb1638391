/*
 * Binds a list of accounts to list-view rows and can append one extra tool row after the accounts.
 * It also lets rows be reordered by drag. getCount decides whether the tool row exists, and
 * getView renders any position at or past the end of the account list as that row. Edit and sort
 * modes set by the host toggle the per-row info and sort handles. A drop writes a new sort value
 * to the database and asks an AccountActivity host to reload, but the adapter never reorders its
 * own list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.feature.CountryFlag;
import app.feature.KindEditDialog;
import app.feature.LanguageCheck;
import app.theme.ThemeManager;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.enums.ESortMode;
import valneria.model.DataAccount;
import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;
import valneria.utils.MarqueeUtils;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.AccountActivity;

import valneria.helper.database.DatabaseHelper;

import java.util.List;

public class AccountAdapter extends BaseAdapter implements RemoveListener, DropListener {

	/**
	 * A drop onto the slot directly above the dragged item (from == to + 1, e.g. from 3 to 2) is
	 * ignored. Otherwise the account at the target position gets its accsort set to the dragged
	 * account's Order plus 5, so a dragged Order of 20 writes 25. The in-memory list stays
	 * unchanged until the host reloads.
	 */
	@Override
	public void onDrop(int oToPosition, int oFromPosition) {
		if (oFromPosition - oToPosition - 1 != 0) {
			main.vibrateAsync(context);
			DataAccount account1 = (DataAccount) accounts.get(oToPosition);
			DataAccount account2 = (DataAccount) accounts.get(oFromPosition);
			DatabaseHelper oFD = new DatabaseHelper(context);
			oFD.updateField("acc_table",account1.ID,"accsort",Integer.toString(account2.Order +5));
			if (context instanceof AccountActivity) {
				((AccountActivity)context).reloadAccounts();
			}
		}
	}

	/**
	 * Holds row subviews found once at inflation, so recycled rows skip the findViewById lookups.
	 */
	public class AccountViewHolder {
		public TextView         titleView;
		public TextView         moneyView;
		public TextView         rateView;
		public TextView         initMoneyView;
		public ImageView        iconView;
		public ImageView        countryFlagView;
		public ImageView        toolActionIcon;
		public LinearLayout     accountLayout;
		public ConstraintLayout toolLayout;
		public RelativeLayout   infoButtonLayout;
		public RelativeLayout   sortButtonLayout;
	}

	/**
	 * The list is held by reference, not copied. setAccounts replaces it without notifying the
	 * view, so callers must refresh the list themselves.
	 */
	public List<DataAccount>  accounts = null;
	public Context            context = null;
	/**
	 * In Edit mode the info button shows on account rows and the tool row uses the info icon. In
	 * Normal mode the button is hidden and the tool row shows an arrow.
	 */
	public EEditMode          editMode = EEditMode.Normal;
	/**
	 * Sort handles appear on account rows only in Edit sort mode, and in that mode the tool row is
	 * not counted.
	 */
	public ESortMode          sortMode = ESortMode.Normal;
	public LayoutInflater     inflater;

	public AccountAdapter(Context context, List<DataAccount> accounts) {

		this.inflater = LayoutInflater.from(context);
		this.accounts = accounts;
		this.context = context;

		context.getResources().getStringArray(R.array.bank_name);
		context.getResources().obtainTypedArray(R.array.bank_image).recycle();

	}

	public void setAccounts(List<DataAccount> accounts) {
		this.accounts = accounts;
	}
	
	public void setEditMode(EEditMode editMode)
	{
		this.editMode = editMode;
	}
	public void setSortMode(ESortMode sortMode)
	{
		this.sortMode = sortMode;
	}
	/**
	 * The tool row is added only in Normal sort mode, with the tool preference on (default true)
	 * and LanguageCheck reporting traditional Chinese. For example, 4 accounts give 5 rows. An
	 * empty account list yields 0, so the tool row never appears on its own.
	 */
	@Override
	public int getCount() {
		int accountCount = accounts.size();
		boolean isToolOpen = PrefUtils.getBoolean(App.getAppContext(), "keyOpenAccountTool", true) && LanguageCheck.isTraditionalChinese();
		// one extra row for the account tool entry
		if(sortMode == ESortMode.Normal && isToolOpen)
		{
			if(accountCount > 0)
				return accountCount + 1;
			else
				return 0;
		} else {
			return accountCount;
		}
	}

	/**
	 * The position must be below accounts.size(), because the tool row has no backing item.
	 */
	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	/**
	 * Row ids are plain positions, so they change when rows are reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AccountViewHolder holder;

		// New rows are inflated without a parent and keep their holder as a tag, and recycled rows
		// reuse that tag.
		if (convertView == null) {

			convertView = this.inflater.inflate(R.layout.adapter_account, null);

			holder = new AccountViewHolder();

			holder.titleView        = (TextView)         convertView.findViewById(R.id.accTitle);
			holder.moneyView        = (TextView)         convertView.findViewById(R.id.accMoney);
			holder.initMoneyView    = (TextView)         convertView.findViewById(R.id.accInit);
			holder.rateView         = (TextView)         convertView.findViewById(R.id.accRate);
			holder.iconView         = (ImageView)        convertView.findViewById(R.id.accIcon);
			holder.countryFlagView  = (ImageView)        convertView.findViewById(R.id.img_rate_country);
			ImageView mImageButton  = (ImageView)        convertView.findViewById(R.id.btnInfo);
			ImageView mImageSort    = (ImageView)        convertView.findViewById(R.id.btnSort);
			holder.infoButtonLayout = (RelativeLayout)   convertView.findViewById(R.id.layoutBtnInfo);
			holder.sortButtonLayout = (RelativeLayout)   convertView.findViewById(R.id.layoutBtnSort);

			holder.accountLayout = (LinearLayout)        convertView.findViewById(R.id.ll_account);
			holder.toolLayout = (ConstraintLayout)       convertView.findViewById(R.id.cl_bank);
			TextView toolView = (TextView)               convertView.findViewById(R.id.tv_tool);
			holder.toolActionIcon = (ImageView)          convertView.findViewById(R.id.img_tool_action);

			MarqueeUtils.enableAutoSizeText(holder.initMoneyView);
			// Theme text colors are applied once at inflation, and the per-bind color calls below
			// override them.
			ThemeManager.applyTextColors(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}


		// When the tool preference is on, any position past the last account is drawn as the tool
		// row.
		if(PrefUtils.getBoolean(App.getAppContext(), "keyOpenAccountTool", true) && position >= accounts.size())
		{
			holder.accountLayout.setVisibility(View.GONE);
			holder.toolLayout.setVisibility(View.VISIBLE);

			switch (this.editMode) {

				case Normal:
					holder.toolActionIcon.setImageResource(R.drawable.arrow_right);
					break;

				case Edit:
					holder.toolActionIcon.setImageResource(R.drawable.icon_info);
					break;
			}
			// Returning early keeps the account bindings below from indexing past the end of the
			// list.
			return convertView;
		}

		DataAccount account = accounts.get(position);
		holder.accountLayout.setVisibility(View.VISIBLE);
		holder.toolLayout.setVisibility(View.GONE);

		holder.titleView.setText(account.Title);
		// Money is parsed as a float, so it must be numeric, and zero gets the incoming color.
		if (Float.valueOf(account.Money) >= 0) 
			ThemeManager.applyMoneyInColor(holder.moneyView);
		else 
			ThemeManager.applyMoneyOutColor(holder.moneyView);

		holder.countryFlagView.setVisibility(account.isBindCurrency() ? View.VISIBLE : View.GONE);
		if (account.isBindCurrency()) {
			holder.countryFlagView.setImageResource(CountryFlag.getCountryFlagResId(account.getCurrency()));
		}


		holder.moneyView.setText(main.currencyName + " " + main.formatThousands(account.Money));
		String rate = context.getResources().getString(R.string.acc_rate);
		// For example, a Rate of 30 shows as the rate label followed by ": 30:1".
		holder.rateView.setText(rate + ": " + account.Rate + ":1");
		// The icon id is stripped of "m" and parsed, so "m12" gives 12. A valid kind id shows the
		// initial amount unchanged. Otherwise the amount appears under the other label with minus
		// signs removed, so "-500" shows as 500.
		if(KindEditDialog.isValidKindId(Integer.valueOf(account.Icon.replace("m", "")))){
			String init = context.getResources().getString(R.string.acc_initmon) + main.currencyName + " " + main.formatThousands(account.InitMoney);
			holder.initMoneyView.setText(init);	
		} else {
			String init = context.getResources().getString(R.string.acc_initnmon) + main.currencyName + " " + main.formatThousands(account.InitMoney.replace("-", ""));
			holder.initMoneyView.setText(init);
		}
		
		// m1 is passed as the default drawable for the icon name.
		int index = main.resolveDrawable(context, account.Icon, R.drawable.m1);
		holder.iconView.setImageResource(index);

		switch (this.sortMode) {
		
			case Normal:				
				holder.sortButtonLayout.setVisibility(View.GONE);

				break;
			case Edit:
				holder.sortButtonLayout.setVisibility(View.VISIBLE);

				break;


		}
				
		switch (this.editMode) {
		
			case Normal:				
				holder.infoButtonLayout.setVisibility(View.GONE);

				break;
			case Edit:
				holder.infoButtonLayout.setVisibility(View.VISIBLE);

				break;


		}
		
		// A negative Order marks the account with grey text and a hidden-account icon. This runs
		// after the icon is set, so it replaces that icon.
		if(account.Order < 0) {
			holder.titleView.setTextColor(0xff888888);
			holder.moneyView.setTextColor(0xff888888);
			holder.rateView.setTextColor(0xff888888);
			holder.iconView.setImageResource(R.drawable.m0_hide);
		} else {
			ThemeManager.applyListTextColor(holder.titleView);
			ThemeManager.applyListTextColor(holder.rateView);
		}
		
		return convertView;
	}

}
