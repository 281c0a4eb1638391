/*
 * Shows achievement cards in a RecyclerView. Each card has a progress bar, an
 * achievement/milestone counter, a point badge and an icon loaded through Glide.
 * onCreateViewHolder gives each new holder the listener stored at that moment, and only the check
 * button forwards clicks, along with the row's adapter position. onBindViewHolder derives a done
 * state from the milestone and achievement strings, then switches the badge, sign, colors and icon
 * between the done and undone styles.
 */
package adapters;

import achievement.AchievementItem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import com.bumptech.glide.Glide;
import com.lib.valneria.R;

import androidx.core.content.ContextCompat;

import valneria.utils.PrefUtils;

import java.util.List;

import listener.AchievementClickListener;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder>{

    /**
     * The list is held by reference, so the owner must call an adapter notify method after
     * changing it.
     */
    public List<AchievementItem> items;
    public Context context;
    /**
     * The listener is copied into holders only when they are created, so set it before the list
     * first lays out rows.
     */
    public AchievementClickListener itemClickListener;

    public class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout rootLayout;
        public ImageView iconView;
        public TextView titleView, messageView;
        public ProgressBar progressBar;
        public TextView progressTextView;
        public RelativeLayout checkButton;
        public ImageView signView;
        public TextView pointView;
        public AchievementClickListener clickListener;

        public AchievementViewHolder(View view) {
            super(view);

            rootLayout = (LinearLayout) view.findViewById(R.id.root);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            messageView = (TextView) view.findViewById(R.id.tv_msg);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            progressTextView = (TextView) view.findViewById(R.id.tv_progress);
            checkButton = (RelativeLayout) view.findViewById(R.id.btn_check);
            signView = (ImageView) view.findViewById(R.id.iv_sign);
            pointView = (TextView) view.findViewById(R.id.tv_point);

            // Only the check button reacts to clicks; the rest of the card does not.
            checkButton.setOnClickListener(this);
        }

        public void setClickListener(AchievementClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while the adapter is updating, and
            // that value is passed on unchanged.
            if(clickListener != null)
                clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public AchievementAdapter(Context context, List<AchievementItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AchievementViewHolder holder, int position) {

        // A missing list or a stale position hides the card instead of failing.
        if(items == null || position >= items.size()) {

            holder.rootLayout.setVisibility(View.GONE);

            return;
        } else {

            holder.rootLayout.setVisibility(View.VISIBLE);
        }

        AchievementItem item = items.get(position);

        // A null item blanks the texts but leaves the icon, bar and badge styling from whatever
        // row the holder showed before.
        if(item == null) {

            holder.titleView.setText("");
            holder.messageView.setText("");
            holder.pointView.setText("");
            holder.progressTextView.setText("");
            return;
        }


        // Missing values default to a milestone of 1 and an achievement of 0. Non-numeric strings
        // throw NumberFormatException.
        int milestone = Integer.parseInt(item.getMilestone() == null ? "1" : item.getMilestone());
        int achievement = Integer.parseInt(item.getAchievement() == null ? "0" : item.getAchievement());

        // A card is done only on an exact match with a positive milestone. For example, 10/10 is
        // done, but 12/10 and 0/0 are not.
        boolean isDone = milestone == achievement && milestone > 0;
        String unit = item.getUnit();


        StringBuffer sb = new StringBuffer();
        holder.titleView.setText(item.getTitle());
        holder.messageView.setText(item.getMessage());

        // For example, achievement 3, milestone 10 and unit "km" produce "3km/10km".
        sb.append(achievement).append(unit).append("/").append(milestone).append(unit);
        holder.progressTextView.setText(sb);


        // The max is set before the setProgress call at the end, because ProgressBar clamps
        // progress to its current max.
        holder.progressBar.setMax(milestone);

        holder.pointView.setText(item.getPoint());

        ThemeManager.applyListTextColor(holder.titleView);
        ThemeManager.applyListTextColor(holder.messageView);


        if(isDone) {

            holder.checkButton.setBackgroundResource(R.drawable.rounded_border_button_achievement);
            holder.pointView.setTextColor(Color.parseColor("#ffffff"));
            holder.signView.setImageResource(R.drawable.achievement_checked);
            // This fixed label overwrites the point text set earlier.
            holder.pointView.setText("完成");
            // The context is cast to Activity here, so the adapter must be created with an
            // Activity.
            holder.pointView.setTextSize(PrefUtils.getTextSize((Activity) context, 5));
        } else {

            holder.checkButton.setBackgroundResource(R.drawable.rounded_border_button_achievement_undo);
            holder.pointView.setTextColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            holder.signView.setImageResource(R.drawable.achievement_plus);
            holder.pointView.setTextSize(PrefUtils.getTextSize((Activity) context, 7));
        }

        // The chosen icon string must not be null. An empty string skips Glide and shows the
        // background drawable for the current state.
        String icon = isDone ? item.getDoneIcon() : item.getUndoIcon();
        int bg = isDone ? R.drawable.achievement_icon_bg_done : R.drawable.achievement_icon_bg_undo;

        if(!icon.isEmpty()) {

            // The state's background drawable serves as both the placeholder and the error image
            // while the icon loads.
            Glide.with(context).load(PrefUtils.getImageUrl(icon))
                    .placeholder(bg).error(bg).into(holder.iconView);
        } else {

            holder.iconView.setImageResource(bg);
        }

        holder.progressBar.setProgress(achievement);
        // postInvalidate schedules a redraw of the bar after the new progress is set.
        holder.progressBar.postInvalidate();
    }

    @Override
    public AchievementViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_achievement, viewGroup, false);
        AchievementViewHolder holder = new AchievementViewHolder(view);
        holder.setClickListener(itemClickListener);
        return holder;
    }

    public void setOnItemClickListener(AchievementClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

}
