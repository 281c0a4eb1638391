/*
 * Asks every Widget2 instance to refresh by broadcasting ACTION_APPWIDGET_UPDATE with all current
 * widget IDs. CycleRecords calls it after booking due entries.
 */
package app.feature;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.lib.valneria.App;
import com.lib.valneria.Widget2;

/**
 * Widget 通知更新工具類別。
 */
public class WidgetUpdater {

    public static void updateWidgets() {
        int[] appWidgetIds = AppWidgetManager.getInstance(App.getAppContext()).getAppWidgetIds(new ComponentName(App.getAppContext(), Widget2.class));
        Intent update = new Intent(App.getAppContext(), Widget2.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ID array tells the widget which instances to update; it is empty when no widget is
        // placed.
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        App.getAppContext().sendBroadcast(update);
    }
}
