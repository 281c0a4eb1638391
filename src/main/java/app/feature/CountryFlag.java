/*
 * Maps country codes to flag drawables by position in two parallel resource arrays, and supplies a
 * fixed default currency code.
 */
package app.feature;

import android.content.Context;
import android.content.res.TypedArray;

import com.lib.valneria.App;
import com.lib.valneria.R;

/**
 * 國旗與幣別工具類別。
 */
public class CountryFlag {

    public static String getDefaultCurrency() {
        return "NTD";
    }

    /**
     * 依據國家代碼回傳國旗圖 resource id。
     *
     * @param countryCode 國家代碼
     * @return drawable resource id
     */
    public static int getCountryFlagResId(String countryCode) {
        Context context = App.getAppContext();

        // Entry i of country_code pairs with entry i of country_image, so the two arrays must stay
        // the same order and length.
        String[] codes = context.getResources().getStringArray(R.array.country_code);
        TypedArray resIds = context.getResources().obtainTypedArray(R.array.country_image);
        int len = codes.length;

        for (int i = 0; i < len; i++) {
            // The match ignores case. A null or unknown code matches nothing and falls through to
            // the default flag.
            if (codes[i].equalsIgnoreCase(countryCode)) {
                int resId = resIds.getResourceId(i, 0);
                // The TypedArray is recycled on both the match path and the fallback path before
                // returning.
                resIds.recycle();
                return resId;
            }
        }

        resIds.recycle();
        return R.drawable.country_default;
    }
}
