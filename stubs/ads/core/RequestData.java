// Stand-in for the ad web view interface of the Google Mobile Ads SDK (play-services-ads, not on
// Maven Central), under the name the bundled SDK copies give it (ads.core.RequestData): the members
// AdWebViewWrapper forwards.
package ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.overlay.zzd;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.t4_2;
import com.google.android.gms.internal.v4_2;

import java.util.Map;

import org.json.JSONObject;

import ads.core2.AdOverlayComponents;

public interface RequestData {

    Context getContext();

    Context getAdContext();

    t4_2 getAdLoadListener();

    View getContainerView();

    void addJsInterface(String name, JsInterface jsInterface);

    void destroy();

    void dispatchEvent(String name, String data);

    void dispatchJsonEvent(String name, JSONObject data);

    void dispatchJsonMessage(String name, JSONObject data);

    void evaluateJs(String script, Map<String, ?> params);

    Activity getActivity();

    AdClient getAdClient();

    com.google.android.gms.internal.f_2 getAdConfig();

    AdOverlayComponents getAdListenerWrapper();

    v4_2 getAdListenerWrap();

    zzd getAdOverlay();

    AdSizeParcel getAdSize();

    String getAdUrl();

    View.OnClickListener getOnClickListener();

    zzd getCurrentAdOverlay();

    int getRequestedOrientationValue();

    VersionInfoParcel getVersionInfo();

    WebView getWebView();

    WebViewClientWrapper getWebViewClientWrapper();

    void initialize(Context context, AdSizeParcel adSize, com.google.android.gms.internal.m0_2 callback);

    boolean isHidden();

    boolean isInitialized();

    boolean isInterstitial();

    boolean isReady();

    boolean isVisible();

    void loadAdRequest(com.google.android.gms.internal.c0_2 adRequest, boolean flag);

    void loadAdUrl(String url);

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url);

    void onAdClosed();

    void onAdLoaded();

    void onPause();

    void onResume();

    void refreshAd();

    void removeJsInterface(String name, JsInterface jsInterface);

    void resetAdState();

    void resumeAd();

    void setAdListener(v4_2 listener);

    void setAdOverlay(zzd overlay);

    void setAdOverlayListener(zzd overlay);

    void setAdSize(AdSizeParcel adSize);

    void setBackgroundColor(int color);

    void setContent(String content);

    void setContext(Context context);

    void setDrawPaused(boolean paused);

    void setAdLayoutMode(int mode);

    void setOnClickListener(View.OnClickListener listener);

    void setOnTouchListener(View.OnTouchListener listener);

    void setRequestedOrientation(int orientation);

    void setSoundEnabled(boolean enabled);

    void setUserInteracted(boolean interacted);

    void setWebChromeClient(WebChromeClient client);

    void setWebViewClient(WebViewClient client);

    void showAd();

    void stopAdRendering();

    void stopAds();

    void stopLoading();
}
