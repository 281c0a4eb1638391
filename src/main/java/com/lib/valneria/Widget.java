/*
 * Provides a home-screen widget with three shortcut buttons whose layout follows the keyWSkin
 * preference, plus a started service that refreshes it from a repeating alarm and may show a
 * reminder toast. onEnabled and onUpdate set the alarm through UpdateService.scheduleUpdates,
 * which starts UpdateService about every five minutes; onDeleted cancels it and stops the service
 * once the last instance is gone. onUpdate builds views per instance id, while
 * UpdateService.onStart builds one views object on a worker thread and pushes it to every instance
 * of this provider at once. The alarm PendingIntent is cached in a static field that scheduling
 * and cancelling share.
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
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import analytics.Analytics;
import valneria.enums.ERecordMode;
import valneria.utils.DateUtils;
import valneria.utils.ThreadUtils;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.RecordActivity;

import java.util.TimeZone;

import java.util.Calendar;
import java.util.Date;

public class Widget extends AppWidgetProvider {
	/**
	 * Shared by all provider objects; onUpdate overwrites it for each id in turn, so after a call
	 * it holds the views of the last id handled.
	 */
	public static RemoteViews remoteViews;
	public SharedPreferences prefs;
	/**
	 * Skin picks the layout: "pink", "yellow" and "comp" match case-insensitively, and any other
	 * value gives the default widgetview layout.
	 */
	public String Skin = "blue";
	public String Lang = "zh";

	/**
	 * Only the last removal tears down updates: getAppWidgetIds still lists any remaining
	 * instances, and while one is left the alarm and service stay. Any exception is swallowed, so
	 * super.onDeleted still runs.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget.class)).length == 0) {
				context.stopService(new Intent(context, UpdateService.class));
				UpdateService.cancelAlarm(context);
			}
		} catch (Exception ex) {
			String msg;
			msg = "Exception : " + ex.getMessage();
		}
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Called when the last instance of this provider is removed; stops a running UpdateService and
	 * logs an analytics event.
	 */
	@Override
	public void onDisabled(Context context) {
		context.stopService(new Intent(context, UpdateService.class));
		Analytics.logEvent(context, "移除4x1 Widget");
		super.onDisabled(context);
	}

	/**
	 * Called when the first instance is added; sets the five-minute alarm.
	 */
	@Override
	public void onEnabled(Context context) {
		UpdateService.scheduleUpdates(context);
		Analytics.logEvent(context, "建立4x1 Widget");
		super.onEnabled(context);
	}

	/**
	 * Reads skin and language afresh on each call, so a preference change shows at the next
	 * update, and sets the locale before any view is built. The alarm is rescheduled and the
	 * service started afterwards in a separate try, so a failure while building views still leaves
	 * updates running.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Skin = prefs.getString("keyWSkin", "blue");
			Lang = prefs.getString("keyLang", "zh");
			main.setLocale(context, Lang);
			super.onUpdate(context, appWidgetManager, appWidgetIds);
			final int N = appWidgetIds.length;

			// Guards the equalsIgnoreCase calls below against a null Skin.
			if (Skin == null) {
				Skin = "blue";
			}
			// Perform this loop procedure for each App Widget that belongs to
			// this provider
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			Date nowDate = c.getTime();

			long nowTime = nowDate.getTime();
			String msg = "Timer Start:" + new java.sql.Date(nowTime) + " " + new java.sql.Time(nowTime);
			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];
				// Starts from the default layout; a later match replaces it, and since the three
				// names differ at most one matches. Example: "Pink" selects the pink layout,
				// "green" keeps the default.
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetview);

				if (Skin.equalsIgnoreCase("pink")) {
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetview_pink);
				}

				if (Skin.equalsIgnoreCase("yellow")) {
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetview_yellow);
				}
				if (Skin.equalsIgnoreCase("comp")) {
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetview_comp);
				}

				// Button 1 opens HomeActivity with isBarcodeWidget set to 0.
				Intent active1 = new Intent(context, HomeActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("isBarcodeWidget", 0);
				active1.putExtras(bundle1);

				// FLAG_IMMUTABLE exists from API 23, so it is passed only there and older releases
				// get flags 0. The three buttons share request code 0 but target different
				// activities, so each gets its own PendingIntent.
				PendingIntent actionPendingIntent1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getActivity(context, 0, active1, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, active1, 0);
				remoteViews.setOnClickPendingIntent(R.id.widget_btn1, actionPendingIntent1);
				// Button 2 opens ExpenseManagerActivity with kind "1001", modeType 1 and the
				// Normal recording mode value as extras.
				Intent active2 = new Intent(context, ExpenseManagerActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("kind", "1001");
				bundle2.putInt("modeType", 1);
				bundle2.putInt("Mode_Recording", ERecordMode.Normal.getValue());
				active2.putExtras(bundle2);

				PendingIntent actionPendingIntent2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getActivity(context, 0, active2, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, active2, 0);
				remoteViews.setOnClickPendingIntent(R.id.widget_btn2, actionPendingIntent2);
				// Button 3 opens RecordActivity with no extras.
				Intent active4 = new Intent(context, RecordActivity.class);
				PendingIntent actionPendingIntent4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getActivity(context, 0, active4, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, active4, 0);
				remoteViews.setOnClickPendingIntent(R.id.widget_btn3, actionPendingIntent4);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		} catch (Exception ex) {
			String msg;
			msg = "Exception : " + ex.getMessage();
		}
		try {
			// scheduleUpdates cancels the cached alarm before setting a new one, so calling it on
			// every update restarts the five-minute count rather than adding alarms; startService
			// then refreshes at once.
			UpdateService.scheduleUpdates(context);
			context.startService(new Intent(context, UpdateService.class));
		} catch (Exception ex) {
			String msg;
			msg = "Exception : " + ex.getMessage();
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Started, never bound, service that refreshes every instance of the widget; each start does
	 * its work once on a worker thread and then stops itself with its start id.
	 */
	public static final class UpdateService extends Service {
		public String skin = "blue";
		public String lang = "zh";
		public SharedPreferences prefs;
		public RemoteViews remoteViews;
		public ComponentName widgetName;
		public AppWidgetManager widgetManager;
		/**
		 * Set to the service itself in onCreate; the worker thread and showReminder read it, so it
		 * must be set before onStart runs.
		 */
		public Context context;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		private void showReminder() {
			String test = getResources().getString(R.string.widget_reminder);
			Toast.makeText(context, test, Toast.LENGTH_LONG).show();
		}

		/**
		 * ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; the first run comes 300 *
		 * 1000 ms, five minutes, after the call, then about every five minutes, as
		 * setInexactRepeating lets the system shift deliveries.
		 */
		public static void scheduleUpdates(Context context) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
			// Cancel any existing alarm
			if (alarmIntent != null) { // Cancel any future updates
				alarmManager.cancel(alarmIntent);
			}
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300 * 1000, 300 * 1000, updateIntent(context));
		}

		public static PendingIntent alarmIntent;

		/**
		 * Builds a matching intent when none is cached, so an alarm set before a process restart
		 * is still cancelled. It then clears the cache so the next scheduleUpdates builds a new one.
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
		 * Toast.makeText needs a thread with a Looper, so the toast is handed to
		 * ThreadUtils.runOnUiThread instead of being shown from the worker thread.
		 */
		public void showReminderOnUi() {
			ThreadUtils.runOnUiThread(() -> showReminder());
		}

		/**
		 * Runs once per service object before any onStart; sets the locale, the context field and
		 * the manager and component name the worker thread relies on. The views built here are
		 * replaced on each onStart.
		 */
		@Override
		public void onCreate() {
			super.onCreate();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			skin = prefs.getString("keyWSkin", "blue");
			lang = prefs.getString("keyLang", "zh");
			main.setLocale(this, lang);
			context = this;

			if (skin == null) {

				skin = "blue";
			}
			remoteViews = new RemoteViews(getPackageName(), R.layout.widgetview);
			if (skin.equalsIgnoreCase("pink")) {
				remoteViews = new RemoteViews(getPackageName(), R.layout.widgetview_pink);
			}
			if (skin.equalsIgnoreCase("yellow")) {
				remoteViews = new RemoteViews(getPackageName(), R.layout.widgetview_yellow);
			}
			if (skin.equalsIgnoreCase("comp")) {
				remoteViews = new RemoteViews(getPackageName(), R.layout.widgetview_comp);
			}
			widgetName = new ComponentName(this, Widget.class);
			widgetManager = AppWidgetManager.getInstance(this);
		}

		@Override
		public void onStart(Intent intent, int startId) {
			// Build the widget update for today
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Default here is empty, not "blue": a missing key matches no skin below and falls
			// through to the default layout, as "blue" does.
			skin = prefs.getString("keyWSkin", "");
			lang = prefs.getString("keyLang", "zh");

			if (skin == null) {
				skin = "blue";
			}

			// Rebuilt when missing, since the worker thread reads both through the static
			// accessors.
			if (widgetName == null) {
				widgetName = new ComponentName(this, Widget.class);
			}
			if (widgetManager == null) {
				widgetManager = AppWidgetManager.getInstance(this);
			}
			// A new views object is built on every start, so the current skin is used and each
			// run works on its own views.
			final RemoteViews views;
			if (skin.equalsIgnoreCase("pink")) {
				views = new RemoteViews(getPackageName(), R.layout.widgetview_pink);
			} else if (skin.equalsIgnoreCase("yellow")) {
				views = new RemoteViews(getPackageName(), R.layout.widgetview_yellow);
			} else if (skin.equalsIgnoreCase("comp")) {
				views = new RemoteViews(getPackageName(), R.layout.widgetview_comp);
			} else {
				views = new RemoteViews(getPackageName(), R.layout.widgetview);
			}
			remoteViews = views;

			main.setLocale(context, lang);

			// The update runs on a new thread that captures the final views and startId.
			new Thread() {
				public void run() {
					try {
						Intent active1 = new Intent(getContext(UpdateService.this), HomeActivity.class);
						// Unlike button 1 in Widget.onUpdate, this intent carries no
						// isBarcodeWidget extra.
						PendingIntent actionPendingIntent1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getActivity(getContext(UpdateService.this), 0, active1, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(getContext(UpdateService.this), 0, active1, 0);
						views.setOnClickPendingIntent(R.id.widget_btn1, actionPendingIntent1);

						Intent active2 = new Intent(getContext(UpdateService.this), ExpenseManagerActivity.class);
						Bundle bundle2 = new Bundle();
						bundle2.putString("kind", "1001");
						bundle2.putInt("modeType", 1);
						bundle2.putInt("Mode_Recording", ERecordMode.Normal.getValue());
						active2.putExtras(bundle2);

						PendingIntent actionPendingIntent2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getActivity(getContext(UpdateService.this), 0, active2, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(getContext(UpdateService.this), 0, active2, 0);
						views.setOnClickPendingIntent(R.id.widget_btn2, actionPendingIntent2);

						Intent active4 = new Intent(getContext(UpdateService.this), RecordActivity.class);
						PendingIntent actionPendingIntent4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getActivity(getContext(UpdateService.this), 0, active4, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(getContext(UpdateService.this), 0, active4, 0);
						views.setOnClickPendingIntent(R.id.widget_btn3, actionPendingIntent4);
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						Date nowDate = c.getTime();
						long nowTime = nowDate.getTime();

						// Re-read on the worker thread and stored in the shared prefs field.
						prefs = PreferenceManager.getDefaultSharedPreferences(getContext(UpdateService.this));

						Long lastTrackDate = prefs.getLong("keyLastTrack", 0);

						Long lastAlertDate = prefs.getLong("keyLastAlert", 0);

						// With no alert sent yet, measure from the last tracked entry
						Long alertDateTemp = lastAlertDate == 0 ? lastTrackDate : lastAlertDate;

						// keyAlertHour holds the threshold as a string, default "24"; a value that
						// is not an integer makes parseInt throw, so the catch below skips this
						// update while finally still ends the start.
						int alertMinute = Integer.parseInt(prefs.getString("keyAlertHour", "24"));

						// Each span is the secondsBetween value made into whole hours by integer
						// division by 60 twice before the comparison.
						Long hour = DateUtils.secondsBetween(nowDate.getTime(), lastTrackDate);
						String msg = "Timer:" + new java.sql.Date(nowTime) + " " + new java.sql.Time(nowTime);
						Long hour2 = DateUtils.secondsBetween(nowDate.getTime(), alertDateTemp);
						boolean isAlertHour = prefs.getBoolean("keyNotify", false);

						// Alerts only with keyNotify on and both spans at least the threshold.
						// Example with threshold 24: 90000 since the last track gives 25 hours,
						// but 36000 since the last alert gives 10, so no alert until the alert
						// span reaches 24 too.
						if (isAlertHour && hour / 60 / 60 >= alertMinute && hour2 / 60 / 60 >= alertMinute) {

							// keyLastAlert is saved before the toast, so runs within the next
							// threshold hours see a short alert span and stay quiet; commit writes
							// synchronously on this worker thread.
							SharedPreferences.Editor editor = prefs.edit();
							// Store
							editor.putLong("keyLastAlert", nowTime);
							// Commit the edits!
							editor.commit();
							new Thread(new Runnable() {

								@Override
								public void run() {
									showReminderOnUi();
								}
							}).start();
							String msg2 = "Timer Alert:" + new java.sql.Date(nowTime) + " " + new java.sql.Time(nowTime);
						}
						// Pushes the one views object to every instance of the provider component,
						// with or without an alert.
						getWidgetManager(UpdateService.this).updateAppWidget(getWidgetName(UpdateService.this), views);

					} catch (NullPointerException ex) {
						ex.printStackTrace();
					} catch (IndexOutOfBoundsException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// stopSelf(startId) stops the service only if no later start has arrived,
						// so an overlapping run is not cut short; being in finally, it also ends a
						// failed run.
						UpdateService.this.stopSelf(startId);
					}

				}
			}.start();

		}

		/**
		 * Static accessors over instance fields; the anonymous worker thread reaches the service
		 * state through them.
		 */
		public static Context getContext(UpdateService updateService) {
			return updateService.context;
		}

		public static RemoteViews getRemoteViews(UpdateService updateService) {
			return updateService.remoteViews;
		}

		public static SharedPreferences getPrefs(UpdateService updateService) {
			return updateService.prefs;
		}

		public static SharedPreferences setPrefs(UpdateService updateService, SharedPreferences prefs) {
			return updateService.prefs = prefs;
		}

		public static ComponentName getWidgetName(UpdateService updateService) {
			return updateService.widgetName;
		}

		public static AppWidgetManager getWidgetManager(UpdateService updateService) {
			return updateService.widgetManager;
		}

	}
}
