/*
 * Callbacks a list row reports through: a row moved within a ListView, and button or row clicks.
 */
package valneria.ui.widget;

import android.view.View;
import android.widget.ListView;

public interface RowListener {
    public void onItemMove(int oldPosition, int newPosition, ListView listView);

    public void onButtonClick(View src);

    public void onViewClick(View src);
}
