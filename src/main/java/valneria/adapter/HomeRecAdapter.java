/*
 * Builds the home screen list for a RecyclerView from three row kinds in a fixed order: an
 * optional native ad at position 0, a block of report summary rows, then transaction records.
 * shouldShowAd decides the ad row, and getReportCount turns that into a header size of 5 with the
 * ad or 4 without, so there are four report rows either way. getItemCount, getItemViewType and
 * onBindViewHolder all derive positions from that same header size, so it must not change between
 * counting and binding. Nothing is listed until setReportItems supplies a non-null list, and when
 * there are fewer than four records the list is padded with hidden record rows.
 */
package valneria.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;
import com.squareup.picasso.Picasso;

import app.update.UpdateChecker;

import valneria.helper.MemberHelper;
import valneria.model.DataRec;
import valneria.utils.PrefUtils;
import valneria.utils.ShapeUtils;
import valneria.utils.DisplayUtils;
import valneria.utils.MarqueeUtils;

import ad.AdInfo;
import ad.ProcessStateModule;

import java.util.ArrayList;

import listener.AchievementClickListener;

import report.ReportItem;

import analytics.Analytics;

import app.theme.ThemeManager;

public class HomeRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ordinal of each constant is the view type number, used both in getItemViewType and in
     * onCreateViewHolder.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_AD,
        ITEM_TYPE_REPORT,
        ITEM_TYPE_FLOW_RECORD
    }

    /**
     * Indexed by report row position minus the ad offset, so binding reads indexes 0 to 3 and the
     * list needs at least four entries.
     */
    public ArrayList<ReportItem> reportItems;
    public ArrayList<DataRec> records;
    public Context context;
    public AchievementClickListener itemClickListener;
    /**
     * Zero by default; above 50 it replaces the screen-width-based row height with a fraction of
     * itself.
     */
    public int itemHeight = 0;

    public HomeRecAdapter(Context context){
        super();

        this.context = context;
        records = new ArrayList<>();
    }

    /**
     * Clears the list held until now, then keeps the caller's list by reference, so later changes
     * to it show in the adapter. It does not notify the adapter; the caller must trigger a
     * refresh.
     */
    public void setRecords(ArrayList<DataRec> records){

        this.records.clear();
        this.records = records;
    }

    public void setItemHeight(int height){

        this.itemHeight = height;
    }

    public void setItemClickListener(AchievementClickListener listener){

        itemClickListener = listener;
    }

    public void setReportItems(ArrayList<ReportItem> items){

        reportItems = items;
    }

    /**
     * Header rows ahead of the records: the ad row plus four reports, or four reports alone.
     */
    public int getReportCount(Context context){

        return shouldShowAd(context) ? 5 : 4;
    }

    /**
     * Ex-package installs and VIP members never see the ad, whatever the ad-enabled state says;
     * the result is queried on each count and bind.
     */
    public boolean shouldShowAd(Context context){

        if (UpdateChecker.isExPackage(context)){

            return false;
        }

        if (MemberHelper.isVip()){

            return false;
        }

        if (ProcessStateModule.isAdEnabled(context)){

            return true;
        }

        return false;
    }

    public ArrayList<DataRec> getRecords(){

        return records;
    }

    public int getRecordHeaderCount(){
        
        // Zero while there are no records.
        return getRecords().size() > 0 ? getReportCount(context) : 0;
    }

    @Override
    public int getItemCount() {

        // Without report items the list stays empty, even when records exist.
        if (reportItems == null){
            return 0;
        }

        // With the ad on, 0 records gives 5 rows, 2 records are padded to 4 and give 9, and 10
        // records give 15.
        int size = records.size();
        if (size == 0){
            return getReportCount(context);
        }else if (size < getMinReportCount()){
            return getMinReportCount() + getReportCount(context);
        }else{
            return size + getReportCount(context);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // the first row is the ad when ads are shown
        if (shouldShowAd(context) && position == 0){

            // Logs an analytics event each time this method is asked about position 0, not once
            // per display.
            AdInfo adItem = ProcessStateModule.getAd(context);
            if (adItem != null) {
                Analytics.logEvent(context, "顯示廣告-原生廣告:" + adItem.getMessage() + ", URL:" + adItem.getLink());
            }
            return ITEM_TYPE.ITEM_TYPE_AD.ordinal();

        }else if (position < getReportCount(context)){

            // Positions 1 to 4 with the ad, 0 to 3 without.
            return ITEM_TYPE.ITEM_TYPE_REPORT.ordinal();

        }else{

            return ITEM_TYPE.ITEM_TYPE_FLOW_RECORD.ordinal();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Theme colours are applied even when no ad data is available; text, click handler, height
        // and image are set only when getAd returns a value.
        if (holder instanceof AdViewHolder){

            AdViewHolder adHolder = (AdViewHolder)holder;

            ThemeManager.applyListTextColor(adHolder.textMsg);
            ThemeManager.applyListTextColor(adHolder.textTitle);

            adHolder.btnLink.setTextColor(ThemeManager.getCurrentTheme().accentColor);
            adHolder.btnLink.setBackground(ShapeUtils.createRoundedDrawable(0, ThemeManager.getCurrentTheme().accentColor, 40.0f));

            AdInfo adItem = ProcessStateModule.getAd(context);
            if (adItem != null){

                adHolder.textTitle.setText(adItem.getTitle());
                adHolder.textMsg.setText(adItem.getMessage());
                adHolder.btnLink.setText(adItem.getLinkText());

                // The handler captures the position given at bind time. With no listener set, a
                // toast shows that position instead.
                adHolder.btnLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (itemClickListener != null){

                            itemClickListener.onItemClick(v, position);
                        }else{

                            Toast.makeText(context, "Item " + position + " is clicked.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Eight percent of the screen width, for example 86 px on a 1080 px wide screen; a
                // set itemHeight above 50 overrides it.
                int iconHeight = (int)(0.08f * DisplayUtils.getScreenWidth(context));
                if (itemHeight > 50){
                    iconHeight = getItemHeightForBigSize();
                }

                ViewGroup.LayoutParams params = adHolder.root.getLayoutParams();
                params.height = iconHeight;
                adHolder.root.setLayoutParams(params);

                // Any exception while starting the image load is printed and the icon left as it
                // was.
                try {

                    String imageUrl = ThemeManager.isLightTheme() ? adItem.getLightImageUrl() : adItem.getDarkImageUrl();
                    Picasso.get().load(imageUrl)
                            .placeholder(R.drawable.icon_member)
                            .error(R.drawable.icon_member)
                            .into(adHolder.icon);

                }catch (Exception ex){

                    ex.printStackTrace();
                }
            }

            // Uniform autosizing is only set on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                TextViewCompat.setAutoSizeTextTypeWithDefaults(adHolder.textTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(adHolder.textMsg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }

            adHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemClickListener != null){

                        itemClickListener.onItemClick(v, position);
                    }else{

                        Toast.makeText(context, "Item " + position + " is clicked.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }else if (holder instanceof ReportViewHolder){

            // Shifts past the ad row, so report positions map to indexes 0 to 3 in both layouts.
            int index = shouldShowAd(context) ? position - 1 : position;

            ReportViewHolder reportViewHolder = (ReportViewHolder)holder;

            int iconHeight = (int)(0.08f * DisplayUtils.getScreenWidth(context));
            if (itemHeight > 50){
                iconHeight = getItemHeightForBigSize();
            }

            ViewGroup.LayoutParams params = reportViewHolder.root.getLayoutParams();
            params.height = iconHeight;
            reportViewHolder.root.setLayoutParams(params);

            ThemeManager.applyListTextColor(reportViewHolder.textMsg);
            ThemeManager.applyListTextColor(reportViewHolder.textTitle);
            ThemeManager.applyListTextColor(reportViewHolder.textDateMark);

            ReportItem item = reportItems.get(index);
            reportViewHolder.root.setVisibility(View.VISIBLE);
            reportViewHolder.textDateMark.setText(item.getPeriodLabel());
            reportViewHolder.textMsg.setText(item.getDateRange());
            reportViewHolder.textTitle.setText(item.getTitle());
            // Amounts are built from the shared sign and currency fields plus the value formatted
            // with thousands separators.
            reportViewHolder.textMoneyOut.setText(main.outSign + main.currencyName + main.formatThousands(item.getExpense()));
            reportViewHolder.textMoneyIn.setText(main.inSign + main.currencyName + main.formatThousands(item.getIncome()));

            if (ThemeManager.isLightTheme()){

                reportViewHolder.icon.setImageResource(R.drawable.home_report_icon_light_theme);
            }else{

                reportViewHolder.icon.setImageResource(R.drawable.home_report_icon_dark_theme);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                TextViewCompat.setAutoSizeTextTypeWithDefaults(reportViewHolder.textTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(reportViewHolder.textMsg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }

            reportViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemClickListener != null){

                        itemClickListener.onItemClick(v, position);
                    }else{

                        Toast.makeText(context, "Item " + position + " is clicked.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }else{

            // With the ad on, position 5 maps to record 0.
            int index = position - getReportCount(context);

            RecordViewHolder recordViewHolder = (RecordViewHolder)holder;

            int iconHeight = (int)(0.08f * DisplayUtils.getScreenWidth(context));
            if (itemHeight > 50){
                iconHeight = getItemHeightForBigSize();
            }

            ViewGroup.LayoutParams params = recordViewHolder.root.getLayoutParams();
            params.height = iconHeight;
            recordViewHolder.root.setLayoutParams(params);

            // Padding rows beyond the real records are hidden; their height is still set above.
            if (index >= records.size()){
                
                recordViewHolder.root.setVisibility(View.GONE);
                return;
            }

            ThemeManager.applyListTextColor(recordViewHolder.textMsg);
            ThemeManager.applyListTextColor(recordViewHolder.textTitle);

            DataRec rec = records.get(index);

            // Holders are recycled, so a row hidden as padding must be made visible again here.
            recordViewHolder.root.setVisibility(View.VISIBLE);
            // The remark is appended to the date only when it is not empty.
            recordViewHolder.textMsg.setText(PrefUtils.isEmpty(rec.Remark) ? rec.Date : rec.Date + " , " + rec.Remark);
            // A zero sub-kind has no title of its own, so a generic expense or income label is
            // shown.
            if (rec.SubKindID == 0){

                if (rec.Type == 1){
                    recordViewHolder.textTitle.setText(context.getString(R.string.text_trans_expense));
                }else{
                    recordViewHolder.textTitle.setText(context.getString(R.string.text_trans_income));
                }

            }else{

                recordViewHolder.textTitle.setText(rec.SubKindTitle);
            }

            // Type 1 is an expense, taking the out sign, expense icon set and out colour; every
            // other type is shown as income.
            if (rec.Type == 1){

                recordViewHolder.textMoney.setText(main.outSign + main.currencyName + main.formatThousands(rec.Money));
                recordViewHolder.icon.setImageResource(main.resolveDrawableK99(context, rec.Icon));
                ThemeManager.applyMoneyOutColor(recordViewHolder.textMoney);

            }else{

                recordViewHolder.textMoney.setText(main.inSign + main.currencyName + main.formatThousands(rec.Money));
                recordViewHolder.icon.setImageResource(main.resolveDrawableI99(context, rec.Icon));
                ThemeManager.applyMoneyInColor(recordViewHolder.textMoney);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                TextViewCompat.setAutoSizeTextTypeWithDefaults(recordViewHolder.textTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(recordViewHolder.textMsg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }

            recordViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemClickListener != null){

                        itemClickListener.onItemClick(v, position);
                    }else{

                        Toast.makeText(context, "Item " + position + " is clicked.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // Any view type other than ad or report gets the record layout.
        if (viewType == ITEM_TYPE.ITEM_TYPE_AD.ordinal()){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_ad_list, parent, false);
            holder = new AdViewHolder(v);
        }else if (viewType == ITEM_TYPE.ITEM_TYPE_REPORT.ordinal()){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_report_list, parent, false);
            holder = new ReportViewHolder(v);
        }else{

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_record_list, parent, false);
            holder = new RecordViewHolder(v);
        }
        return holder;
    }

    /**
     * The fewest record slots getItemCount lays out once any record exists.
     */
    public int getMinReportCount(){

        return 4;
    }

    /**
     * Divides itemHeight by 4, or by 3 when the keySupportBigSize preference is true; for example,
     * 600 gives 150 or 200. The preference is read on each call.
     */
    public final int getItemHeightForBigSize(){

        int factor = 4;
        boolean bSupportBigSize = PrefUtils.getBoolean(App.getAppContext(), "keySupportBigSize", false);
        if (bSupportBigSize){

            factor = 3;
        }

        return itemHeight / factor;
    }

    /**
     * Holds the ad row views found in the ad layout, which must contain all five ids.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder{

        public ConstraintLayout root;
        public TextView textTitle;
        public TextView textMsg;
        public ImageView icon;
        public Button btnLink;
        
        public AdViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            textTitle = itemView.findViewById(R.id.text_title);
            textMsg = itemView.findViewById(R.id.text_msg);
            icon = itemView.findViewById(R.id.icon);
            btnLink = itemView.findViewById(R.id.btn_link);
            
            MarqueeUtils.enableAutoSizeText(textMsg);
        }
    }

    /**
     * Holds the report row views; the date mark, range and both amounts get auto-sized text.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder{

        public ConstraintLayout root;
        public TextView textTitle;
        public TextView textMsg;
        public TextView textMoneyOut;
        public TextView textMoneyIn;
        public ImageView icon;
        public TextView textDateMark;

        public ReportViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            textTitle = itemView.findViewById(R.id.text_title);
            textMsg = itemView.findViewById(R.id.text_msg);
            textMoneyOut = itemView.findViewById(R.id.text_money_out);
            textMoneyIn = itemView.findViewById(R.id.text_money_in);
            icon = itemView.findViewById(R.id.icon);
            textDateMark = itemView.findViewById(R.id.text_date_mark);

            MarqueeUtils.enableAutoSizeText(textDateMark);
            MarqueeUtils.enableAutoSizeText(textMsg);
            MarqueeUtils.enableAutoSizeText(textMoneyOut);
            MarqueeUtils.enableAutoSizeText(textMoneyIn);
        }
    }

    /**
     * Holds the record row views, with the amount set to auto-size.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder{

        public ConstraintLayout root;
        public TextView textTitle;
        public TextView textMsg;
        public TextView textMoney;
        public ImageView icon;
        
        public RecordViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            textTitle = itemView.findViewById(R.id.text_title);
            textMsg = itemView.findViewById(R.id.text_msg);
            textMoney = itemView.findViewById(R.id.text_money);
            icon = itemView.findViewById(R.id.icon);

            MarqueeUtils.enableAutoSizeText(textMoney);
        }
    }
}
