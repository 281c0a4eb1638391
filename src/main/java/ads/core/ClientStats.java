/*
 * Records two counts, stores them under a fixed key through a g4_2 writer, and exports them as a
 * Bundle. One lock guards both the update and the read, so each Bundle holds a pair of counts set
 * by the same update call.
 */
package ads.core;

import android.os.Bundle;

import com.google.android.gms.ads.internal.k_2;
import com.google.android.gms.internal.g4_2;

@KeepMarker
public class ClientStats
{
  public final Object lock = new Object();
  public int loadedCount;
  public final g4_2 statsWriter;
  public final String storageKey;
  public int totalCount;
  
  public ClientStats(String paramString)
  {
    // Uses k_2.o() as the writer.
    this(k_2.o(), paramString);
  }
  
  public ClientStats(g4_2 paramStatsWriter, String paramString)
  {
    statsWriter = paramStatsWriter;
    storageKey = paramString;
  }
  
  public Bundle toBundle()
  {
    synchronized (lock)
    {
      Bundle localBundle = new Bundle();
      localBundle.putInt("pmnli", loadedCount);
      localBundle.putInt("pmnll", totalCount);
      return localBundle;
    }
  }
  
  public void update(int paramInt1, int paramInt2)
  {
    synchronized (lock)
    {
      loadedCount = paramInt1;
      totalCount = paramInt2;
      // The writer receives this object while the lock is still held, after both counts have been
      // set.
      statsWriter.i(storageKey, this);
      return;
    }
  }
}
