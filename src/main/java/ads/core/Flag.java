/*
 * Defines typed settings, each with a key and a default, that read their stored value from
 * SharedPreferences through a per-type anonymous subclass. The three-argument constructor, which
 * the four-argument one also reaches, hands every new flag to k_2.t().addFlag. The string
 * factories additionally file each flag as a plain or debug string flag. get() does not read
 * preferences itself; it delegates to k_2.u().c(this).
 */
package ads.core;

import android.content.SharedPreferences;

import com.google.android.gms.ads.internal.k_2;

@KeepMarker
public abstract class Flag<T>
{
  public final T defaultValue;
  public final String key;
  
  public Flag(int paramInt, String paramString, T paramT)
  {
    key = paramString;
    defaultValue = paramT;
    // Registration happens inside the constructor, so each flag is registered as soon as it
    // exists, even if the caller discards the result.
    k_2.t().addFlag(this);
  }
  
  // Delegates to the three-argument constructor; the hook argument is unused.
  public Flag(int paramInt, String paramString, Object paramObject1, FlagHook paramFlagHook)
  {
    this(paramInt, paramString, (T)paramObject1);
  }
  
  public static Flag<String> createAndRegisterStringFlag(int paramInt, String paramString)
  {
    // The default is null, so readString returns null whenever the key is absent; FlagRegistry
    // skips null values when collecting strings.
    Flag<String> localFlag = defineString(paramInt, paramString, null);
    // The flag is now registered twice: once by the constructor through addFlag, and once here as
    // a debug string flag.
    k_2.t().addDebugStringFlag(localFlag);
    return localFlag;
  }
  
  public static Flag<String> createStringFlag(int paramInt, String paramString)
  {
    Flag<String> localFlag = defineString(paramInt, paramString, null);
    k_2.t().addStringFlag(localFlag);
    return localFlag;
  }
  
  public static Flag<Integer> defineInt(int paramInt1, String paramString, int paramInt2)
  {
    return new Flag(paramInt1, paramString, Integer.valueOf(paramInt2), null)
    {
      public Object readFrom(SharedPreferences paramAnonymousSharedPreferences)
      {
        return readInt(paramAnonymousSharedPreferences);
      }
      
      public Integer readInt(SharedPreferences paramAnonymousSharedPreferences)
      {
        // A missing key falls back to the default. defineInt takes a primitive int, so the unboxed
        // default is never null.
        return Integer.valueOf(paramAnonymousSharedPreferences.getInt(getKey(), ((Integer)getDefault()).intValue()));
      }
    };
  }
  
  public static Flag<Long> defineLong(int paramInt, String paramString, long paramLong)
  {
    return new Flag(paramInt, paramString, Long.valueOf(paramLong), null)
    {
      public Object readFrom(SharedPreferences paramAnonymousSharedPreferences)
      {
        return readLong(paramAnonymousSharedPreferences);
      }
      
      public Long readLong(SharedPreferences paramAnonymousSharedPreferences)
      {
        return Long.valueOf(paramAnonymousSharedPreferences.getLong(getKey(), ((Long)getDefault()).longValue()));
      }
    };
  }
  
  public static Flag<Boolean> defineBoolean(int paramInt, String paramString, Boolean paramBoolean)
  {
    // paramBoolean must be non-null, because readBoolean unboxes the default with booleanValue()
    // on every read, before the key is even looked up.
    return new Flag(paramInt, paramString, paramBoolean)
    {
      public Object readFrom(SharedPreferences paramAnonymousSharedPreferences)
      {
        return readBoolean(paramAnonymousSharedPreferences);
      }
      
      public Boolean readBoolean(SharedPreferences paramAnonymousSharedPreferences)
      {
        return Boolean.valueOf(paramAnonymousSharedPreferences.getBoolean(getKey(), ((Boolean)getDefault()).booleanValue()));
      }
    };
  }
  
  public static Flag<String> defineString(int paramInt, String paramString1, String paramString2)
  {
    return new Flag(paramInt, paramString1, paramString2)
    {
      public Object readFrom(SharedPreferences paramAnonymousSharedPreferences)
      {
        return readString(paramAnonymousSharedPreferences);
      }
      
      public String readString(SharedPreferences paramAnonymousSharedPreferences)
      {
        return paramAnonymousSharedPreferences.getString(getKey(), (String)getDefault());
      }
    };
  }
  
  public T get()
  {
    return k_2.u().c(this);
  }
  
  public T getDefault()
  {
    return defaultValue;
  }
  
  public String getKey()
  {
    return key;
  }
  
  /**
   * Each factory's subclass implements this by calling its typed reader. The stored type must
   * match: SharedPreferences throws ClassCastException when, for example, getInt meets a key
   * stored as another type.
   */
  public abstract T readFrom(SharedPreferences paramSharedPreferences);
}
