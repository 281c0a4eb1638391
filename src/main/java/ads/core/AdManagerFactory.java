/*
 * Holds one context together with the settings, version info and listener objects, and builds f_2
 * instances from them. Each create call passes a new empty AdSizeParcel plus the caller's string.
 * The app-context variants pass context.getApplicationContext() in place of the raw context.
 * Because context is public and not final, each call uses whatever context holds at that moment.
 */
package ads.core;

import android.content.Context;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.f_2;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.f2_2;

import ads.core2.AdOverlayComponents;

@KeepMarker
public class AdManagerFactory
{
  public Context context;
  public final f2_2 settings;
  public final VersionInfoParcel versionInfo;
  public final AdOverlayComponents listener;
  
  public AdManagerFactory(Context paramContext, f2_2 paramSettings, VersionInfoParcel paramVersionInfoParcel, AdOverlayComponents paramAdOverlayComponents)
  {
    context = paramContext;
    settings = paramSettings;
    versionInfo = paramVersionInfoParcel;
    listener = paramAdOverlayComponents;
  }
  
  public Context getAppContext()
  {
    return context.getApplicationContext();
  }
  
  public f_2 createAdManager(String paramString)
  {
    return new f_2(context, new AdSizeParcel(), paramString, settings, versionInfo, listener);
  }
  
  public f_2 createAdManagerWithAppContext(String paramString)
  {
    return new f_2(context.getApplicationContext(), new AdSizeParcel(), paramString, settings, versionInfo, listener);
  }
  
  public AdManagerFactory copyWithAppContext()
  {
    // The copy shares the same settings, versionInfo and listener objects with this factory; only
    // its context differs.
    return new AdManagerFactory(getAppContext(), settings, versionInfo, listener);
  }
}
