/*
 * Keeps one RequestData in a final field, set once at construction.
 */
package ads.core;

import android.annotation.TargetApi;

@KeepMarker
@TargetApi(17)
public class AdWebViewHolder
{
  public final RequestData webView;
  
  public AdWebViewHolder(RequestData paramRequestData)
  {
    webView = paramRequestData;
  }
}
