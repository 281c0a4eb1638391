/*
 * Wraps a RequestData in a FrameLayout so that the wrapper can stand in wherever the wrapped view
 * was used. The constructor adds the delegate's container view as a child and registers the
 * wrapper with the delegate's load listener. After that, nearly every RequestData call goes
 * straight to the delegate. Only getContainerView and getOverlayController answer from the wrapper
 * itself. The s4_2 controller built here is stepped with a() before initialize and resumeAd, and
 * with b() before onPause.
 */
package ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.overlay.zzd;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.s4_2;
import com.google.android.gms.internal.t4_2;
import com.google.android.gms.internal.v4_2;

import java.util.Map;

import org.json.JSONObject;

import ads.core2.AdOverlayComponents;

/**
 * Frame layout that hosts another ad view and forwards its calls to it.
 */
@KeepMarker
public class AdWebViewWrapper
  extends FrameLayout
  implements RequestData
{
  /**
   * Receives every forwarded call; because it is final, one wrapper always fronts the same
   * delegate.
   */
  public final RequestData delegate;
  /**
   * Built in the constructor from the delegate's ad context, with this wrapper passed for both
   * remaining arguments, so the controller is tied to the wrapper rather than to the delegate.
   */
  public final s4_2 overlayController;
  
  public AdWebViewWrapper(RequestData paramRequestData)
  {
    // The frame takes the delegate's context, so both views share one Context.
    super(paramRequestData.getContext());
    delegate = paramRequestData;
    overlayController = new s4_2(paramRequestData.getAdContext(), this, this);
    // A null load listener is allowed; registration with H is then skipped.
    t4_2 adLoadListener = paramRequestData.getAdLoadListener();
    if (adLoadListener != null) {
      adLoadListener.H(this);
    }
    // Done last, after both fields are set. Android rejects adding a view that already has a
    // parent, so the delegate's container view must be detached when the wrapper is built.
    addView(paramRequestData.getContainerView());
  }
  
  public void addJsInterface(String paramString, JsInterface paramJsInterface)
  {
    delegate.addJsInterface(paramString, paramJsInterface);
  }
  
  public void destroy()
  {
    delegate.destroy();
  }
  
  public void dispatchEvent(String paramString1, String paramString2)
  {
    delegate.dispatchEvent(paramString1, paramString2);
  }
  
  public void dispatchJsonEvent(String paramString, JSONObject paramJSONObject)
  {
    delegate.dispatchJsonEvent(paramString, paramJSONObject);
  }
  
  public void dispatchJsonMessage(String paramString, JSONObject paramJSONObject)
  {
    delegate.dispatchJsonMessage(paramString, paramJSONObject);
  }
  
  public void evaluateJs(String paramString, Map<String, ?> paramMap)
  {
    delegate.evaluateJs(paramString, paramMap);
  }
  
  public Activity getActivity()
  {
    return delegate.getActivity();
  }
  
  public AdClient getAdClient()
  {
    return delegate.getAdClient();
  }
  
  public com.google.android.gms.internal.f_2 getAdConfig()
  {
    return delegate.getAdConfig();
  }
  
  public t4_2 getAdLoadListener()
  {
    return delegate.getAdLoadListener();
  }
  
  public AdOverlayComponents getAdListenerWrapper()
  {
    return delegate.getAdListenerWrapper();
  }
  
  public v4_2 getAdListenerWrap()
  {
    return delegate.getAdListenerWrap();
  }
  
  public zzd getAdOverlay()
  {
    return delegate.getAdOverlay();
  }
  
  public AdSizeParcel getAdSize()
  {
    return delegate.getAdSize();
  }
  
  public String getAdUrl()
  {
    return delegate.getAdUrl();
  }
  
  public Context getAdContext()
  {
    return delegate.getAdContext();
  }
  
  public View getContainerView()
  {
    // Returns the wrapper, not delegate.getContainerView(), because that view is now a child of
    // this frame; code that attaches the container view therefore attaches the whole wrapper with
    // the delegate inside it.
    return this;
  }
  
  public View.OnClickListener getOnClickListener()
  {
    return delegate.getOnClickListener();
  }
  
  public s4_2 getOverlayController()
  {
    // The only getter served from the wrapper's own field rather than from the delegate.
    return overlayController;
  }
  
  public zzd getCurrentAdOverlay()
  {
    return delegate.getCurrentAdOverlay();
  }
  
  public int getRequestedOrientationValue()
  {
    return delegate.getRequestedOrientationValue();
  }
  
  public VersionInfoParcel getVersionInfo()
  {
    return delegate.getVersionInfo();
  }
  
  public WebView getWebView()
  {
    return delegate.getWebView();
  }
  
  public WebViewClientWrapper getWebViewClientWrapper()
  {
    return delegate.getWebViewClientWrapper();
  }
  
  public void initialize(Context paramContext, AdSizeParcel paramAdSizeParcel, com.google.android.gms.internal.m0_2 paramCallback)
  {
    // The controller's a() step runs before the delegate initializes; resumeAd below follows the
    // same order.
    overlayController.a();
    delegate.initialize(paramContext, paramAdSizeParcel, paramCallback);
  }
  
  public boolean isHidden()
  {
    return delegate.isHidden();
  }
  
  public boolean isInitialized()
  {
    return delegate.isInitialized();
  }
  
  public boolean isInterstitial()
  {
    return delegate.isInterstitial();
  }
  
  public boolean isReady()
  {
    return delegate.isReady();
  }
  
  public boolean isVisible()
  {
    return delegate.isVisible();
  }
  
  public void loadAdRequest(com.google.android.gms.internal.c0_2 paramAdRequest, boolean paramBoolean)
  {
    delegate.loadAdRequest(paramAdRequest, paramBoolean);
  }
  
  public void loadAdUrl(String paramString)
  {
    delegate.loadAdUrl(paramString);
  }
  
  public void loadData(String paramString1, String paramString2, String paramString3)
  {
    delegate.loadData(paramString1, paramString2, paramString3);
  }
  
  public void loadDataWithBaseURL(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    delegate.loadDataWithBaseURL(paramString1, paramString2, paramString3, paramString4, paramString5);
  }
  
  public void loadUrl(String paramString)
  {
    delegate.loadUrl(paramString);
  }
  
  public void onAdClosed()
  {
    delegate.onAdClosed();
  }
  
  public void onAdLoaded()
  {
    delegate.onAdLoaded();
  }
  
  public void onPause()
  {
    // b() runs before the delegate pauses; onResume below forwards without touching the
    // controller.
    overlayController.b();
    delegate.onPause();
  }
  
  public void onResume()
  {
    delegate.onResume();
  }
  
  public void refreshAd()
  {
    delegate.refreshAd();
  }
  
  public void removeJsInterface(String paramString, JsInterface paramJsInterface)
  {
    delegate.removeJsInterface(paramString, paramJsInterface);
  }
  
  public void resetAdState()
  {
    delegate.resetAdState();
  }
  
  public void resumeAd()
  {
    overlayController.a();
    delegate.resumeAd();
  }
  
  public void setAdListener(v4_2 paramAdListener)
  {
    delegate.setAdListener(paramAdListener);
  }
  
  public void setAdOverlay(zzd paramzzd)
  {
    delegate.setAdOverlay(paramzzd);
  }
  
  public void setAdOverlayListener(zzd paramzzd)
  {
    delegate.setAdOverlayListener(paramzzd);
  }
  
  public void setAdSize(AdSizeParcel paramAdSizeParcel)
  {
    delegate.setAdSize(paramAdSizeParcel);
  }
  
  public void setBackgroundColor(int paramInt)
  {
    // Overrides View.setBackgroundColor but forwards it, so the color lands on the delegate and
    // this frame's own background is left as it was. setOnClickListener and setOnTouchListener
    // below do the same, so listeners reach the delegate and not the frame.
    delegate.setBackgroundColor(paramInt);
  }
  
  public void setContent(String paramString)
  {
    delegate.setContent(paramString);
  }
  
  public void setContext(Context paramContext)
  {
    delegate.setContext(paramContext);
  }
  
  public void setDrawPaused(boolean paramBoolean)
  {
    delegate.setDrawPaused(paramBoolean);
  }
  
  public void setAdLayoutMode(int paramInt)
  {
    delegate.setAdLayoutMode(paramInt);
  }
  
  public void setOnClickListener(View.OnClickListener paramOnClickListener)
  {
    delegate.setOnClickListener(paramOnClickListener);
  }
  
  public void setOnTouchListener(View.OnTouchListener paramOnTouchListener)
  {
    delegate.setOnTouchListener(paramOnTouchListener);
  }
  
  public void setRequestedOrientation(int paramInt)
  {
    delegate.setRequestedOrientation(paramInt);
  }
  
  public void setSoundEnabled(boolean paramBoolean)
  {
    delegate.setSoundEnabled(paramBoolean);
  }
  
  public void setUserInteracted(boolean paramBoolean)
  {
    delegate.setUserInteracted(paramBoolean);
  }
  
  public void setWebChromeClient(WebChromeClient paramWebChromeClient)
  {
    delegate.setWebChromeClient(paramWebChromeClient);
  }
  
  public void setWebViewClient(WebViewClient paramWebViewClient)
  {
    delegate.setWebViewClient(paramWebViewClient);
  }
  
  public void showAd()
  {
    delegate.showAd();
  }
  
  public void stopAdRendering()
  {
    delegate.stopAdRendering();
  }
  
  public void stopAds()
  {
    delegate.stopAds();
  }
  
  public void stopLoading()
  {
    delegate.stopLoading();
  }
}
