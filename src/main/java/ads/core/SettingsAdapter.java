/*
 * Implements Callback while holding a z2_2 settings object fixed at construction; it adds no
 * methods of its own.
 */
package ads.core;

import ads.base.Callback;

@KeepMarker
public class SettingsAdapter
  implements Callback
{
  public final com.google.android.gms.internal.z2_2 settings;
  
  public SettingsAdapter(com.google.android.gms.internal.z2_2 paramSettings)
  {
    settings = paramSettings;
  }
}
