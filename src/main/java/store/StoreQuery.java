package store;

import android.content.Context;

import storedata.StoreList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Store and pay choices for member expenses. Stores come from the string-array
 * "store_<kindId>_<subKindPosition>" (position counted from 1); a kind without such an array has
 * no stores. Pay types are the ways a credit-card account pays.
 */
public class StoreQuery {

    public static final String[] PAY_TYPES = new String[]{
            "信用卡", "Apple Pay", "Google Pay", "Samsung Pay", "LINE Pay", "街口支付", "其他"
    };

    /**
     * Null when the kind and sub-kind have no store list.
     */
    public static StoreList getStores(Context context, int kindId, int subKindPosition) {
        int resId = context.getResources().getIdentifier("store_" + kindId + "_" + subKindPosition,
                "array", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        StoreList list = new StoreList();
        list.names.addAll(Arrays.asList(context.getResources().getStringArray(resId)));
        return list;
    }

    public static ArrayList<String> getPayTypes() {
        return new ArrayList<String>(Arrays.asList(PAY_TYPES));
    }

    /**
     * Position of the store name in its list, 0 when absent.
     */
    public static int indexOfStore(Context context, int kindId, int subKindPosition, String name) {
        StoreList list = getStores(context, kindId, subKindPosition);
        if (list == null) {
            return 0;
        }
        return Math.max(list.names.indexOf(name), 0);
    }

    /**
     * Position of the pay type, 0 when absent.
     */
    public static int indexOfPay(String name) {
        return Math.max(getPayTypes().indexOf(name), 0);
    }
}
