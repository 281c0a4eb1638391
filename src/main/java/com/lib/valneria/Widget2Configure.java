/*
 * Lets the user pick an account, a text colour and whether the update time shows for one newly
 * placed balance widget, then saves these under keys suffixed with the widget id and draws the
 * widget. onCreate reads the widget id, loads the accounts into the spinner and binds OK to
 * save(). save() relies on loadAccounts() having filled the two parallel lists. Without a valid
 * widget id the screen closes at once.
 */
package com.lib.valneria;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import valneria.helper.database.DatabaseHelper;

/**
 * Configuration screen of the 2x1 balance widget (Widget2): the account to show, the text colour and
 * whether the update time shows. It writes ValneRia_Account_<id>, ValneRia_Color_<id> and
 * ValneRia_Time_<id>, draws the widget and returns the widget id.
 */
public class Widget2Configure extends Activity {

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public List<Integer> accountIds = new ArrayList<Integer>();
    public List<String> accountNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving the screen any other way cancels the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget2_config);

        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Started by the launcher, maybe in a fresh process: the currency sign the widget shows is a setting.
        main.loadSettings(this);
        loadAccounts();
        Spinner spinner = (Spinner) findViewById(R.id.spinner_account);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accountNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        findViewById(R.id.btn_ok).setOnClickListener(v -> save());
    }

    public final void loadAccounts() {
        accountIds.clear();
        accountNames.clear();
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            SQLiteDatabase db = dbHelper.getDatabase();
            // Rows come highest accsort first, and accountIds and accountNames are filled in step,
            // so one spinner position indexes both lists.
            Cursor cs = db.rawQuery("select _id, acctext from acc_table order by accsort desc", null);
            while (cs.moveToNext()) {
                accountIds.add(cs.getInt(0));
                accountNames.add(cs.getString(1));
            }
            cs.close();
            dbHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int selectedColor() {
        int checked = ((RadioGroup) findViewById(R.id.rg_color)).getCheckedRadioButtonId();
        if (checked == R.id.rb_color_black) {
            return Color.BLACK;
        } else if (checked == R.id.rb_color_blue) {
            return Color.rgb(0x1E, 0x88, 0xE5);
        } else if (checked == R.id.rb_color_pink) {
            return Color.rgb(0xE9, 0x1E, 0x63);
        }
        // No button checked, or any other id, gives white; e.g. rb_color_blue gives 0xFF1E88E5.
        return Color.WHITE;
    }

    public final void save() {
        int position = ((Spinner) findViewById(R.id.spinner_account)).getSelectedItemPosition();
        // An empty spinner reports -1 here, and the screen closes still holding the
        // RESULT_CANCELED set in onCreate.
        if (position < 0 || position >= accountIds.size()) {
            finish();
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Keys carry the widget id, e.g. widget 7 writes ValneRia_Account_7, ValneRia_Color_7 and
        // ValneRia_Time_7, so each placed widget keeps its own settings.
        editor.putInt("ValneRia_Account_" + appWidgetId, accountIds.get(position));
        editor.putInt("ValneRia_Color_" + appWidgetId, selectedColor());
        editor.putBoolean("ValneRia_Time_" + appWidgetId, ((CheckBox) findViewById(R.id.cb_time)).isChecked());
        // commit writes synchronously, so the values are stored before the widget is drawn below.
        editor.commit();

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        Widget2.updateWidget(this, manager, appWidgetId);

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget host needs the widget id back with RESULT_OK to keep the new widget.
        setResult(RESULT_OK, result);
        finish();
    }
}
