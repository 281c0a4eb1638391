/*
 * Keeps ad settings in a shared key-value map on one lazily created instance, plus nested
 * parameter holders for ad units. Callers get the instance via getInstance, then use get, put2 and
 * remove.
 */
package app.ads;

import java.util.concurrent.ConcurrentHashMap;

import java.util.HashMap;

public class AdSettings {
	
	public static volatile AdSettings instance;
	public ConcurrentHashMap values = new ConcurrentHashMap();

	public static AdSettings getInstance() {
		// Double-checked locking: volatile lets the unlocked check see a fully built object, and
		// the inner check stops two racing threads from each creating one.
		if(instance == null) {
			synchronized(AdSettings.class) {
				if(instance == null) {
					instance = new AdSettings();
				}
			}

		}

		return instance;
	}

	public boolean isAdsReady() {
		// Every call resets "adsing" to false on the shared instance.
		AdSettings.getInstance().put2("adsing", false);

		Object bcrObj = get("bcr");
		// An absent "bcr" key yields false.
		if (bcrObj != null && (boolean)bcrObj) {
			return true;
		}else{
			return false;
		}
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put2(String key, Object value) {
		values.put(key, value);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public class FallbackAdParams extends AdParams {
		protected FallbackAdParams() {
			super(null);
		}
	}

	public class DefaultAdParams extends AdParams {
		protected DefaultAdParams() {
			super(null);
		}
	}

	public class AdUnitParams extends AdParams {
		public AdUnitParams(String adunitId) {
			super(adunitId);
		}
	}

	public abstract class AdParams {
		public HashMap params = null;
		public AdParams(String adunitId) {
			// Every params map starts with "adunitId", which is null for the fallback and default
			// subclasses.
			params = new HashMap();
			params.put("adunitId", adunitId);
		}

		public Object get(String key) {
			return params.get(key);
		}

		public void put3(String key, Object value) {
			params.put(key, value);
		}

		public void removeLam() {
			params.remove("lam");
		}
	}

}
