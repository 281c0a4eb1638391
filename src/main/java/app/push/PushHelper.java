/*
 * Routes notification taps and in-app links to screens: handleIntent reads the notification
 * extras, optionally asks through a dialog, then hands a route string to routeUrl, which opens a
 * market, news, pay or web screen and logs an analytics event. Routes needing login are parked in
 * static pending fields by setPending and replayed by processPending once a token exists. The
 * Firebase messaging token is fetched by fetchFcmToken and uploaded in onTokenComplete.
 */
package app.push;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lib.valneria.R;
import com.lib.valneria.UriAction;

import valneria.helper.badge.NewBadgeManager;
import valneria.helper.cloud.CWCloudManager;
import valneria.utils.DialogHelper;
import valneria.utils.Logger;
import valneria.utils.PrefUtils;
import valneria.view.PrizeDialog;
import valneria.viewcontroller.AchieveStoreActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.NewsWebActivity;
import valneria.viewcontroller.WebViewController;

import api.CloudRepository;

import app.feature.LocationUrls;
import app.settings.Servers;

import analytics.Analytics;

public class PushHelper {
  /** A route that has to wait for the login it asked for; processPending runs it afterwards. */
  public static String pendingUrl = null;
  public static String pendingTitle = null;
  /**
   * Held weakly so a parked route never keeps a closed activity in memory; a collected activity
   * makes processPending do nothing.
   */
  public static WeakReference<Activity> pendingActivity = null;

  public static void setPending(Activity activity, String url, String webviewTitle) {
    pendingUrl = url;
    pendingTitle = webviewTitle;
    pendingActivity = new WeakReference<>(activity);
  }

  /** Runs the waiting route once the user is logged in (called after the cloud sync). */
  public static void processPending() {
    // A missing activity, a finishing one or no pending route leaves the fields as they are, so a
    // later call can still run it.
    Activity activity = pendingActivity == null ? null : pendingActivity.get();
    if (pendingUrl == null || activity == null || activity.isFinishing()) {
      return;
    }
    if (PrefUtils.isBlank(CWCloudManager.getToken(activity))) {
      return;
    }
    String url = pendingUrl;
    String title = pendingTitle;
    // Cleared before routing, so a route that calls setPending again keeps its new entry instead
    // of having it wiped afterwards.
    pendingUrl = null;
    pendingTitle = null;
    pendingActivity = null;
    routeUrl(activity, url, title, "pending");
  }

  public static void openMarket(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, AchieveStoreActivity.class);
    intent.putExtra("viewMode", 0);
    // The market, market-with-category and news screens all share request code 700, so their
    // results cannot be told apart by code alone.
    activity.startActivityForResult(intent, 700);
  }

  public static void openMarketWithSuffix(Activity activity, String category) {
    Intent intent = new Intent();
    intent.setClass(activity, AchieveStoreActivity.class);
    intent.putExtra("viewMode", 0);
    intent.putExtra("market_suffix", category);
    activity.startActivityForResult(intent, 700);
  }

  public static void openNews(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, NewsWebActivity.class);
    activity.startActivityForResult(intent, 700);
  }

  public static void openPayCenter(Activity activity) {
    NewBadgeManager.markSeen(activity, NewBadgeManager.NewBadgeMode.PayCenter);

    Analytics.logEvent(activity, "選單-繳費中心");
    // Without a token the route "pay" is parked and LoginActivity started with code 9002; after
    // login processPending replays it into the branch below.
    if (PrefUtils.isBlank(CWCloudManager.getToken(activity))) {
      PrefUtils.showToast(activity, "請先登入後才可使用繳費功能～");
      setPending(activity, "pay", "");
      Intent intent = new Intent();
      intent.setClass(activity, LoginActivity.class);
      activity.startActivityForResult(intent, 9002);
    } else {
      Intent intent = new Intent();
      intent.setClass(activity, WebViewController.class);
      intent.putExtra("KEYS_URL", LocationUrls.appendAgentParam(activity, Servers.url("https://www.billing.example/pay")));
      intent.putExtra("KEYS_MODE", WebViewController.WebMode.PayCenter);
      activity.startActivity(intent);
    }
  }

  public static void handleIntent(Activity activity, Intent intent) {
    if (intent == null) {
      return;
    }

    Bundle bundle = intent.getExtras();
    // Cleared right after reading the extras so a later read of the activity's intent no longer
    // finds this notification and does not route it twice.
    activity.setIntent(null); // Clear intent

    if (bundle == null) {
      return;
    }

    // Only extras carrying "url_v2" are treated as a notification route; anything else is ignored
    // after the intent is cleared.
    if (!bundle.containsKey("url_v2")) {
      return;
    }

    String point = bundle.getString("title");
    Analytics.logEvent(activity, "點擊推播：" + point);

    // Both alert keys must be present to ask first; routing then waits for onAlertResult, while a
    // missing confirm or cancel text is passed on as null.
    if (bundle.containsKey("alert_msg_v2") && bundle.containsKey("alert_title_v2")) {
      String alertTitle = bundle.getString("alert_title_v2");
      String alertMessage = bundle.getString("alert_msg_v2");
      String confirmText = bundle.getString("alert_confirm_v2");
      String cancelText = bundle.getString("alert_cancel_v2");
      DialogHelper.showPromptDialog(activity, alertTitle, alertMessage, confirmText, cancelText, result -> onAlertResult(activity, bundle, result));
      return;
    }

    String url = bundle.getString("url_v2");
    String webviewTitle = bundle.getString("webview_title", "");
    routeUrl(activity, url, webviewTitle, "notification");
  }

  public static void routeUrl(Activity activity, String url, String webviewTitle, String source) {
    String tag = "";
    // Exact names are matched first; everything else falls to prefix checks, and an unmatched
    // value leaves tag empty so only the event is logged.
    switch (url) {
      case "prize":
        (new PrizeDialog()).show2(activity);
        tag = "重新對獎";
        break;

      case "pay":
        openPayCenter(activity);
        tag = "繳費中心";
        break;

      case "market":
        openMarket(activity);
        tag = "前往商城";
        break;

      case "news":
        openNews(activity);
        tag = "前往理財區";
        break;

      default:
        if (url.startsWith("market::")) {
          // For example "market::shoes" gives the category "shoes", sent to the market as its
          // suffix.
          String category = url.substring("market::".length());
          tag = "前往商城 -> " + category;
          openMarketWithSuffix(activity, category);
        }
        else if (url.startsWith("external::")) {
          String link = url.substring("external::".length());
          tag = "外部連結 -> " + link;
          // The link gets the agent parameter appended and is opened by any app that handles
          // ACTION_VIEW for it.
          final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LocationUrls.appendAgentParam(activity, link)));
          if (PrefUtils.isNetworkAvailable(activity)) {
            try {
              activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
              e.printStackTrace();
            }
          }
          else {
            // Offline, the user is offered a network dialog; confirming retries only if a
            // connection is now present, otherwise a toast explains the failure.
            DialogHelper.showNetworkDialog(activity, false, new DialogHelper.ResultCallback() {
              @Override
              public void onResult(boolean result) {
                if (result) {
                  if (PrefUtils.isNetworkAvailable(activity)) {
                    try {
                      activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                      // Ignored
                    }
                  }
                  else {
                    PrefUtils.showToast(activity, activity.getString(R.string.msg_error_please_check_network));
                  }
                }
              }
            });
          }
        }
        else if (url.startsWith("http")) {
          tag = "前往WebView -> " + url;
          final Intent intent = new Intent();
          intent.setClass(activity, WebViewController.class);
          intent.putExtra("KEYS_URL", url);
          intent.putExtra("KEYS_TITLE", webviewTitle);

          // URL Schema
          // UriAction first: a link it opened in a new browser is done; any other type (or none)
          // still opens in the web view, as the web screens do.
          UriAction action = new UriAction(Uri.parse(url));
          // When UriAction handled the link and its first action type is NewBrowser, the break
          // leaves the switch and skips the web view, but the analytics event is still logged.
          if (action.open(activity)) {
            UriAction.UriActionType type = action.getFirstActionType();
            if (type == UriAction.UriActionType.NewBrowser) {
              break;
            }
          }

          if (PrefUtils.isNetworkAvailable(activity)) {
            try {
              activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
              // Ignored
            }
          }
          else {
            DialogHelper.showNetworkDialog(activity, false, new DialogHelper.ResultCallback() {
              @Override
              public void onResult(boolean result) {
                if (result) {
                  if (PrefUtils.isNetworkAvailable(activity)) {
                    try {
                      activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                      // Ignored
                    }
                  }
                  else {
                    PrefUtils.showToast(activity, activity.getString(R.string.msg_error_please_check_network));
                  }
                }
              }
            });
          }
        }
        break;
    }

    // Logged for every route, including an unmatched one whose tag is empty.
    Analytics.logEvent(activity, "透過推播 : " + tag);
  }

  public static void onAlertResult(Activity activity, Bundle bundle, boolean result) {
    if (result) {
      Analytics.logEvent(activity, "推播Alert 確認：" + bundle.getString("alert_title_v2"));
      // A missing "url_v2" becomes "", which matches no case or prefix and only logs the event.
      routeUrl(activity, bundle.getString("url_v2", ""), bundle.getString("webview_title", ""), "notification");
    }
    else {
      Analytics.logEvent(activity, "推播Alert 取消：" + bundle.getString("alert_title_v2"));
    }
  }

  public static void onTokenComplete(Task<String> task) {
    // On failure the error is logged and no upload happens, so the server keeps whatever token it
    // had.
    if (!task.isSuccessful()) {
      Logger.error("FCMHelper", "getInstanceId failed", task.getException());
      return;
    }

    String token = task.getResult();
    Logger.log("FCMHelper", "FCM Token: " + token);

    // Server
    CloudRepository.getInstance().uploadMessagingToken(token);
  }

  public static void fetchFcmToken() {
    try {
      // Runs asynchronously; the result arrives in onTokenComplete, and an exception thrown while
      // starting the request is only logged here.
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenComplete(task));
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log("FCMHelper", "FCM Token Error : " + e.getMessage());
    }
  }
}
