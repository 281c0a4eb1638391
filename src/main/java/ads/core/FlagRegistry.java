/*
 * Collects flags in three lists and gathers current string values from two of them. flags holds
 * every flag passed to addFlag, while stringFlags and debugStringFlags feed the two value getters.
 */
package ads.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@KeepMarker
public class FlagRegistry
{
  public final Collection<Flag> flags = new ArrayList();
  public final Collection<Flag<String>> stringFlags = new ArrayList();
  public final Collection<Flag<String>> debugStringFlags = new ArrayList();
  
  public void addDebugStringFlag(Flag<String> paramFlag)
  {
    debugStringFlags.add(paramFlag);
  }
  
  public void addFlag(Flag paramFlag)
  {
    flags.add(paramFlag);
  }
  
  public void addStringFlag(Flag<String> paramFlag)
  {
    stringFlags.add(paramFlag);
  }
  
  public List<String> getAllStringFlagValues()
  {
    // Starts from the fresh list built by getStringFlagValues, so plain string values come first
    // and debug values follow. Null values from either list are skipped.
    List localList = getStringFlagValues();
    Iterator localIterator = debugStringFlags.iterator();
    while (localIterator.hasNext())
    {
      // Calls get() on each flag, so the values are read at call time and are not cached.
      String str = (String)((Flag)localIterator.next()).get();
      if (str != null) {
        localList.add(str);
      }
    }
    return localList;
  }
  
  public List<String> getStringFlagValues()
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = stringFlags.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)((Flag)localIterator.next()).get();
      if (str != null) {
        localArrayList.add(str);
      }
    }
    return localArrayList;
  }
}
