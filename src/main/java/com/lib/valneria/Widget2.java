/*
 * Provides a balance widget: each instance shows one account's name, balance, currency sign and
 * refresh time, with text colour, visibility of the time and chosen account stored under ValneRia_
 * preference keys ending in the widget id. updateWidget reads the account table into three
 * parallel static lists and writes the matching row into that instance's views, returning early
 * for an instance with no account chosen. onUpdate runs this for the ids it is given, and the
 * started UpdateService does it for every id on a worker thread, about every ten minutes from a
 * repeating alarm. onDeleted clears the per-id account and cancels the alarm once no instance
 * remains.
 */
package com.lib.valneria;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import analytics.Analytics;
import valneria.helper.database.DatabaseHelper;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Balance widget. Each instance shows one account, chosen through the per-id ValneRia_ preferences.
 */
public class Widget2 extends AppWidgetProvider {
	public String language = "zh";
	/**
	 * Static state shared by all provider objects and the service; updateWidget is synchronized on
	 * the class, so two callers do not interleave their writes to it.
	 */
	public static RemoteViews remoteViews;
	public Context context;
	public static SharedPreferences prefs;
	public static DatabaseHelper dbHelper = null;
	public static Cursor cs = null;

	/**
	 * Parallel lists: index i in each holds one acc_table row, in accsort descending order;
	 * updateWidget replaces and refills them on each call.
	 */
	static public List<Integer> accountIds = new ArrayList<Integer>();
	static public List<String> accountNames = new ArrayList<String>();
	static public List<String> accountMoney = new ArrayList<String>();
	/**
	 * Text colour of the instance last updated, read from ValneRia_Color_ plus the id, 0 when
	 * unset.
	 */
	public static int color;

	public Widget2() {
		new Handler();
	}

	/**
	 * Loads every account, then looks for the one whose id equals the stored ValneRia_Account_
	 * value and builds a new widgetview2 for it. When that id is not among the rows, or a database
	 * error left the lists empty, no update is pushed.
	 */
	public static synchronized void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		color = prefs.getInt("ValneRia_Color_" + appWidgetId, 0);
		// ValneRia_Time_ defaults to true, so the time line shows unless it was turned off.
		boolean isAutoExpand = prefs.getBoolean("ValneRia_Time_" + appWidgetId, true);
		int account = prefs.getInt("ValneRia_Account_" + appWidgetId, -1);
		// -1 means no account chosen, either never set or reset by onDeleted; nothing is drawn.
		if (account == -1) {
			return;
		} else {
			accountIds = new ArrayList<Integer>();
			accountNames = new ArrayList<String>();
			accountMoney = new ArrayList<String>();
			String message2 = "";
			message2 = "Run:" + appWidgetId;

			try {
				dbHelper = new DatabaseHelper(context);
				final SQLiteDatabase db = dbHelper.getDatabase();
				// The positions of select * columns are relied on below: 0 id, 1 name, 4 balance.
				cs = db.rawQuery("select * from acc_table order by accsort desc", null);
				accountIds.clear();
				accountNames.clear();
				accountMoney.clear();
				if (cs.moveToFirst()) {
					do {

						// Column 4 is read as a float and turned into text through
						// main.formatWithPattern; the list keeps this string, not the number.
						accountMoney.add(main.formatWithPattern("###,###,##0.#;-###,###,##0.#", (float) (cs.getFloat(4))));

						accountIds.add(new Integer(cs.getInt(0)));
						accountNames.add(cs.getString(1));
						main.parseFloatSafe(cs.getString(2));
					}

					while (cs.moveToNext())
						;
				}
				db.close();
				cs.close();
				dbHelper.close();
				dbHelper.closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String message = "";
			account = prefs.getInt("ValneRia_Account_" + appWidgetId, -1);
			if (account != -1) {

				for (int i = 0; i < accountIds.size(); i++) {
					try {
						if (account == accountIds.get(i).intValue()) {
							Calendar c = Calendar.getInstance();
							Date nowDate = c.getTime();

							long nowTime = nowDate.getTime();

							// Local-time stamp: Calendar.MONTH counts from 0, hence the +1, and
							// java.sql.Time prints HH:mm:ss.
							message = c.get(Calendar.YEAR) + "/" + Integer.toString(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + " " + new java.sql.Time(nowTime).toString();
							// Keeps a size mismatch among the lists from throwing.
							if (i < accountNames.size() && i < accountMoney.size()) {
								String numberString = main.currencyName;
								String unitString = accountNames.get(i);
								String accountMoney2 = accountMoney.get(i);

								RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetview2);

								views.setTextViewText(R.id.widget_account, unitString);
								views.setTextViewText(R.id.widget_money, accountMoney2);
								views.setTextViewText(R.id.widget_sign, main.currencyName);
								views.setTextViewText(R.id.widget_time, message);

								// The font shrinks one sp per character of the balance string:
								// "1,234.5" has 7 characters and gets 21sp.
								views.setTextViewTextSize(R.id.widget_money, TypedValue.COMPLEX_UNIT_SP, 28 - accountMoney2.length());
								views.setTextColor(R.id.widget_account, color);
								views.setTextColor(R.id.widget_money, color);
								views.setTextColor(R.id.widget_sign, color);
								views.setTextColor(R.id.widget_time, color);

								// INVISIBLE rather than GONE keeps the time's space in the layout.
								if (!isAutoExpand) {
									views.setViewVisibility(R.id.widget_time, View.INVISIBLE);
								}
								appWidgetManager.updateAppWidget(appWidgetId, views);
							}

						}

					} catch (NullPointerException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Resets ValneRia_Account_ to -1 for each removed id, so a later updateWidget for that id
	 * returns at once; each commit writes synchronously.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("ValneRia_Account_" + appWidgetIds[i], -1);
			editor.commit();
		}
		// Stops the service and cancels the shared alarm once no instance remains.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget2.class)).length == 0) {
			context.stopService(new Intent(context, UpdateService.class));
			UpdateService.cancelAlarm(context);
		}
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Stops a running UpdateService when the last instance is removed and logs an analytics event.
	 */
	@Override
	public void onDisabled(Context context) {
		context.stopService(new Intent(context, UpdateService.class));
		Analytics.logEvent(context, "移除2x1 Widget");
		super.onDisabled(context);
	}

	/**
	 * Sets the ten-minute alarm when the first instance is added.
	 */
	@Override
	public void onEnabled(Context context) {
		UpdateService.scheduleUpdates(context);
		Analytics.logEvent(context, "建立2x1 Widget");
		super.onEnabled(context);
	}

	/**
	 * The locale is set from main.languageCode, then again from the keyLang preference, so the
	 * stored language is the one in force when views are built.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			main.setLocale(context, main.languageCode);
			super.onUpdate(context, appWidgetManager, appWidgetIds);
			final int N = appWidgetIds.length;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			language = prefs.getString("keyLang", "zh");
			this.context = context;
			main.setLocale(context, language);
			ComponentName widgetName = new ComponentName(context, Widget2.class);
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			Date nowDate = c.getTime();

			long nowTime = nowDate.getTime();
			String msg = "Timer Start:" + new java.sql.Date(nowTime) + " " + new java.sql.Time(nowTime);

			// Each id first gets a bare widgetview2 whose balance view carries the click intent;
			// an instance with no account keeps only that, since updateWidget then returns early.
			for (int appWidgetId : appWidgetIds) {
				Intent configIntent = new Intent();
				Bundle bundle1 = new Bundle();

				bundle1.putInt("id", appWidgetId);
				configIntent.putExtras(bundle1);

				// Request code 0 with FLAG_UPDATE_CURRENT, adding FLAG_IMMUTABLE from API 23 where
				// it exists.
				PendingIntent configPendingIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getBroadcast(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getBroadcast(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetview2);
				remoteViews.setOnClickPendingIntent(R.id.widget_money, configPendingIntent);
				appWidgetManager2.updateAppWidget(appWidgetId, remoteViews);
				updateWidget(context, appWidgetManager2, appWidgetId);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// In its own try, so a failure while drawing still leaves the alarm set and an
			// immediate refresh started.
			UpdateService.scheduleUpdates(context);
			context.startService(new Intent(context, UpdateService.class));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Started service that redraws every Widget2 instance on a worker thread; its static
	 * alarmIntent is separate from the one in Widget.UpdateService, as each class caches its own.
	 */
	public static final class UpdateService extends Service {

		public String language = "zh";
		public SharedPreferences prefs;
		public RemoteViews remoteViews;
		public ComponentName widgetName;
		public AppWidgetManager widgetManager;
		public Context context;
		public static PendingIntent alarmIntent;

		public UpdateService() {
			new Handler();
			new Handler();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Same scheme as Widget's service with a longer period: the first run comes 10 * 60 * 1000
		 * ms, ten minutes, after the call, then about every ten minutes, waking the device if
		 * needed.
		 */
		public static void scheduleUpdates(Context context) {
			// Get a reference to the AlarmManager service
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

			// Cancel any existing alarm
			if (alarmIntent != null) { // Cancel any future updates
				alarmManager.cancel(alarmIntent);
			}

			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 60 * 1000, 10 * 60 * 1000, updateIntent(context));

		}

		/**
		 * Cancels through updateIntent, which builds a matching PendingIntent when none is cached,
		 * then clears the cache so the next scheduleUpdates makes a new one.
		 */
		public static void cancelAlarm(Context context) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
			alarmManager.cancel(updateIntent(context));
			alarmIntent = null;
		}

		/**
		 * The cached update intent, built when none is cached. Request code 0, this intent and
		 * these flags always match the alarm's, also after a process restart.
		 */
		static PendingIntent updateIntent(Context context) {
			if (alarmIntent == null) {
				alarmIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class),
						(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
			}
			return alarmIntent;
		}

		/**
		 * Sets the locale and stores the context, component name and manager that the worker
		 * thread reads through the static accessors; it runs before the first onStart.
		 */
		@Override
		public void onCreate() {
			super.onCreate();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			language = prefs.getString("keyLang", "zh");
			main.setLocale(this, language);
			context = this;
			remoteViews = new RemoteViews(getPackageName(), R.layout.widgetview2);
			widgetName = new ComponentName(this, Widget2.class);
			widgetManager = AppWidgetManager.getInstance(this);
		}

		@Override
		public void onStart(Intent intent, final int startId) {
			// Build the widget update for today
			new Thread() {
				public void run() {
					// Lists the ids at run time, so instances added or removed since the alarm was
					// set are handled; each id goes through the same two steps as in onUpdate.
					for (int appWidgetId : getWidgetManager(UpdateService.this).getAppWidgetIds(getWidgetName(UpdateService.this))) {

						Intent configIntent = new Intent();

						Bundle bundle1 = new Bundle();
						bundle1.putInt("id", appWidgetId);
						configIntent.putExtras(bundle1);

						PendingIntent configPendingIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getBroadcast(getContext(UpdateService.this), 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getBroadcast(getContext(UpdateService.this), 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(getContext(UpdateService.this));
						// A fresh views object per id is stored in the remoteViews field and read
						// back through the accessors.
						setRemoteViews(UpdateService.this, new RemoteViews(getContext(UpdateService.this).getPackageName(), R.layout.widgetview2));

						getRemoteViews(UpdateService.this).setOnClickPendingIntent(R.id.widget_money, configPendingIntent);
						appWidgetManager2.updateAppWidget(appWidgetId, getRemoteViews(UpdateService.this));
						updateWidget(getContext(UpdateService.this), appWidgetManager2, appWidgetId);
					}
					// Stops only if no later start has come in since this one.
					UpdateService.this.stopSelf(startId);

				}
			}.start();
		}

		/**
		 * Static accessors over the instance fields, used from the anonymous thread.
		 */
		public static RemoteViews getRemoteViews(Widget2.UpdateService updateService) {
			return updateService.remoteViews;
		}

		public static RemoteViews setRemoteViews(Widget2.UpdateService updateService, RemoteViews remoteViews) {
			return updateService.remoteViews = remoteViews;
		}

		public static Context getContext(Widget2.UpdateService updateService) {
			return updateService.context;
		}

		public static AppWidgetManager getWidgetManager(Widget2.UpdateService updateService) {
			return updateService.widgetManager;
		}

		public static ComponentName getWidgetName(Widget2.UpdateService updateService) {
			return updateService.widgetName;
		}
	}

}
