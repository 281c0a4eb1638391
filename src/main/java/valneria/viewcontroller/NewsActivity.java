/*
 * Shows a list of news articles fetched as JSON and opens a tapped article in WebViewController.
 * onCreate wires the back button and row clicks and starts LoadNewsTask. That task shows a
 * progress dialog, fetches main.todayUrlWithParams on a background thread with OkHttp, then parses
 * the reply into five parallel lists and binds a new NewsAdapter on the main thread. The adapter
 * and the row click listener both read those lists by row position. With showHeader set, row 0 is
 * instead a web view of a home page, and ArticleWebViewClient either keeps a tapped link in place
 * or sends it to WebViewController.
 */
package valneria.viewcontroller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import analytics.Analytics;
import app.settings.Servers;

import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.MemberHelper;
import valneria.utils.PrefUtils;
import valneria.utils.http.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
    /**
     * When true, parseNewsJson inserts a placeholder entry at index 0, and getView shows that row
     * as a web view of the home page instead of a news item.
     */
    public boolean showHeader = false;
    public ListView listView;
    public Button backButton;
    public NewsAdapter adapter;
    /**
     * These five lists are parallel: index i of each describes the same row. With the header on
     * and two items, titles becomes ["", t0, t1] and positions becomes [0, 0, 1], so item k sits
     * at row k+1.
     */
    public List<Integer> positions = new ArrayList<Integer>();
    public List<String> titles = new ArrayList<String>();
    public List<String> imageUrls = new ArrayList<String>();
    public List<String> links = new ArrayList<String>();
    public List<String> dates = new ArrayList<String>();
    public Intent launchIntent;
    public ProgressDialog progressDialog;
    public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The window feature is requested before setContentView, as Android requires. A
            // failure is logged and the screen keeps its default window.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        main.setLocale(this, main.languageCode);
        setContentView(R.layout.activity_news);
        setTitle(getResources().getString(R.string.app_name));
        if (getPackageName().equalsIgnoreCase("com.lib.valneria")) {
            MemberHelper.initialize();
        }

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(backClickListener);
        positions.clear();
        links.clear();
        titles.clear();
        dates.clear();
        imageUrls.clear();
        launchIntent = getIntent();
        imageLoader = new ImageLoader(this);
        imageLoader.clearCache();
        listView = new ListView(this);
        listView = (ListView) findViewById(R.id.newslist);
        listView.setDivider(null);
        listView.setOnItemClickListener(itemClickListener);
        Analytics.logScreen(this, "理財頁面");
        // Loading runs off the main thread, and rows appear only once onPostExecute binds the
        // adapter.
        new LoadNewsTask().execute();

        // An optional URL extra is opened by whatever app handles ACTION_VIEW, on top of this
        // screen, while the list loads.
        String url = getIntent().getStringExtra("URL");
        if (url != null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        // Without a network, an error toast is shown and the screen closes.
        if (!PrefUtils.isNetworkAvailable(NewsActivity.this)) {
            PrefUtils.showToast(NewsActivity.this, getString(R.string.msg_err_openlink));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog here keeps it from outliving its activity window, for example when
        // the screen closes mid-load.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public class LoadNewsTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            // The dialog is indeterminate and cancelable. Cancelling it stops the task and closes
            // the screen with RESULT_CANCELED.
            progressDialog = ProgressDialog.show(NewsActivity.this, "",
                    "Loading. Please wait...", true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the background fetch, and a cancelled AsyncTask
                    // skips onPostExecute, so the list is not bound after a cancel.
                    cancel(true);
                    progressDialog.dismiss();
                    setResult(RESULT_CANCELED, launchIntent);
                    finish();
                }
            });
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(String s) {
            // An empty string is what fetchUrl returns after an IOException. In that case nothing
            // is bound; the dialog is dismissed either way.
            if (!s.equalsIgnoreCase("")) {
                parseNewsJson(s);
                adapter = new NewsAdapter(NewsActivity.this);
                listView.setAdapter(adapter);
            }
            progressDialog.dismiss();
        }

        @Override
        public String doInBackground(String... voids) {
            // Arguments passed to execute are ignored; the URL always comes from
            // main.todayUrlWithParams.
            return fetchUrl(main.todayUrlWithParams);
        }
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (main.vibrateEnabled) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(main.vibrateDuration);
            }
            // The caller receives RESULT_CANCELED together with the intent that launched this
            // screen.
            setResult(RESULT_CANCELED, launchIntent);
            finish();
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (main.vibrateEnabled) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(main.vibrateDuration);
            }
            // The clicked row's position indexes the parallel lists directly, so the analytics
            // label and the opened link belong to the same entry.
            Analytics.logEvent(NewsActivity.this, "理財區-前往文章(" + titles.get(position) + ")");
            Intent intent = new Intent();
            intent.setClass(NewsActivity.this, WebViewController.class);
            intent.putExtra("KEYS_URL", links.get(position));
            intent.putExtra("KEYS_MODE", WebViewController.WebMode.News);
            startActivity(intent);
        }
    };

    /**
     * Blocks the calling thread until the reply arrives, so it belongs off the main thread; here
     * only doInBackground calls it. The whole body comes back as text whatever the HTTP status,
     * and an IOException yields an empty string.
     */
    public String fetchUrl(String url) {
        String result = "";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            // Executing the call through FirebasePerfOkHttpClient records it as a network trace
            // while otherwise behaving like a plain execute.
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects an object whose "contents" value is a JSON array encoded as a string, hence the
     * second parse. Each element needs title, img, link and pubDate. On a JSONException parsing
     * stops. If it is thrown before the clears, the lists keep their previous contents. Otherwise,
     * entries added before the failing element stay in the lists.
     */
    public void parseNewsJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String newsString = obj.getString("contents");
            JSONArray newsArray = new JSONArray(newsString);
            positions.clear();
            links.clear();
            titles.clear();
            dates.clear();
            imageUrls.clear();
            if (showHeader) {
                // The header placeholder's positions value is 0, the same value as the first news
                // item's.
                positions.add(0);
                titles.add("");
                imageUrls.add("");
                links.add("");
                dates.add("");
            }
            for (int i = 0; i < newsArray.length(); i++) {
                titles.add(newsArray.getJSONObject(i).getString("title"));
                imageUrls.add(newsArray.getJSONObject(i).getString("img"));
                links.add(newsArray.getJSONObject(i).getString("link"));
                dates.add(newsArray.getJSONObject(i).getString("pubDate"));
                // positions stores the index within the JSON array, not the row index.
                positions.add(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class NewsAdapter extends BaseAdapter implements RemoveListener, DropListener {
        public LayoutInflater inflater;

        public NewsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows positions, so it includes the header placeholder when one is
            // present.
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            return positions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowview = convertView;
            NewsAdapter.ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Its sub-views are looked up
            // once and cached in a ViewHolder tag, and its web view gets ArticleWebViewClient so
            // that taps on header links are routed.
            if (rowview == null) {
                rowview = inflater.inflate(R.layout.adapter_news, null);
                holder = new NewsAdapter.ViewHolder();
                holder.group = (LinearLayout) rowview.findViewById(R.id.group);
                holder.titleView = (TextView) rowview.findViewById(R.id.newsTitle);
                holder.dateView = (TextView) rowview.findViewById(R.id.newsDate);
                holder.picView = (ImageView) rowview.findViewById(R.id.newsPic);
                holder.webView = (WebView) rowview.findViewById(R.id.webView);
                holder.webView.setWebViewClient(new ArticleWebViewClient());
                holder.webView.setWebChromeClient(new WebChromeClient());
                rowview.setTag(holder);
            } else {
                holder = (NewsAdapter.ViewHolder) rowview.getTag();
            }

            // Both branches set the visibility of the web view and of the group, because a
            // recycled row may last have been shown as the other kind.
            if (position == 0 && showHeader) {
                holder.webView.setVisibility(View.VISIBLE);
                loadHomePage(holder.webView);
                holder.group.setVisibility(View.GONE);
            } else {
                holder.webView.setVisibility(View.GONE);
                holder.group.setVisibility(View.VISIBLE);
                holder.titleView.setText(titles.get(position));
                holder.dateView.setText(dates.get(position));
                // An image loading error is logged and leaves the row showing its title and date.
                try {
                    imageLoader.displayImage(imageUrls.get(position), holder.picView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return rowview;
        }

        @Override
        public void onDrop(int from, int to) {
        }

        /**
         * Caches one row's sub-views so that getView avoids repeated findViewById calls on
         * recycled rows.
         */
        public class ViewHolder {
            public LinearLayout group;
            public WebView webView;
            public ImageView picView;
            public TextView dateView;
            public TextView titleView;
        }

    }

    /**
     * The home page URL loads inside the header web view. Any other URL starts WebViewController
     * in News mode instead.
     */
    public class ArticleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent;
            if (url.indexOf(Servers.url("https://www.moneynet.com.tw/twn-mobile.html")) >= 0) {
                view.loadUrl(url);
                // Returning true stops the WebView from loading the URL itself; in this branch the
                // URL was already loaded explicitly.
                return true;
            }
            intent = new Intent();
            intent.setClass(NewsActivity.this, WebViewController.class);
            intent.putExtra("KEYS_URL", url);
            intent.putExtra("KEYS_MODE", WebViewController.WebMode.News);
            startActivity(intent);
            return true;
        }
    }

    public final void loadHomePage(WebView webView) {
        webView.loadUrl(Servers.url("https://www.moneynet.com.tw/twn-mobile.html"));
        // These settings belong to the given web view and are applied on every call, which happens
        // each time the header row is bound.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
    }
}
