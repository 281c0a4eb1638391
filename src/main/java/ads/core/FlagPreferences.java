/*
 * Opens the preferences file named google_ads_flags, the kind of store that Flag.readFrom reads.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;

@KeepMarker
public class FlagPreferences
{
  public SharedPreferences getPreferences(Context paramContext)
  {
    return paramContext.getSharedPreferences("google_ads_flags", 1);
  }
}
