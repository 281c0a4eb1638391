package listener;

import android.view.View;

/**
 * Click on a row of a RecyclerView list (achievements, home list), with the row's adapter position.
 */
public interface AchievementClickListener {
    void onItemClick(View view, int position);
}
