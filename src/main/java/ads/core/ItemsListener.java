/*
 * Callback that is handed a HashSet of AdRequestItem objects.
 */
package ads.core;

import java.util.HashSet;

public abstract interface ItemsListener
{
  public abstract void onItemsCollected(HashSet<AdRequestItem> paramHashSet);
}
