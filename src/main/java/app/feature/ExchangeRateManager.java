/*
 * Caches an exchange-rate table as JSON under "key_exchange_rate" and copies rates onto
 * foreign-currency accounts. saveRates parses the input and re-serializes it before storing, and
 * loadRates parses it back, returning null on any failure. updateRates skips accounts whose
 * currency is empty or equals CountryFlag's default. It looks up each remaining currency and
 * writes back only rates that differ, through DatabaseHelper.updateAccount.
 */
package app.feature;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.utils.LogUtils;
import valneria.utils.PrefUtils;

import valneria.helper.database.DatabaseHelper;
import data.ExchangeRateTable;

import java.util.List;

/**
 * 匯率管理類別。
 *
 * 負責匯率快取、更新帳戶匯率。
 * 單例類別。
 */
public class ExchangeRateManager {

    public static volatile ExchangeRateManager instance;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static ExchangeRateManager getInstance() {
        if (instance == null) {
            instance = new ExchangeRateManager();
        }
        return instance;
    }

    /**
     * 取得匯率資料。
     * 失敗時記錄錯誤並回傳 null。
     */
    public final ExchangeRateTable loadRates(Context context) {
        try {
            String json = PrefUtils.getString(context, "key_exchange_rate", "");
            // An empty pref parses to null, which makes updateRates return false without reading
            // accounts.
            return new Gson().fromJson(json.toString(), ExchangeRateTable.class);
        } catch (Exception ex) {
            LogUtils.log(ex.getMessage());
        }
        return null;
    }

    /**
     * 儲存匯率資料。
     * 失敗時記錄錯誤。
     */
    public void saveRates(Context context, String ratesStr) {
        try {
            Gson gson = new Gson();
            // Invalid JSON is caught and logged, leaving the stored value unchanged. Input that
            // parses to null is stored as the text "null", which loads back as null.
            ExchangeRateTable rates = gson.fromJson(ratesStr, ExchangeRateTable.class);
            PrefUtils.putString(context, "key_exchange_rate", gson.toJson(rates));
        } catch (Exception ex) {
            LogUtils.log(ex.getMessage());
        }
    }

    /**
     * 更新帳戶匯率。
     * 根據匯率資料更新每個外幣帳戶的 rate 欄位，並寫回資料庫。
     */
    public boolean updateRates(Context context) {
        ExchangeRateTable mRates = loadRates(context);
        if (mRates == null) {
            return false;
        }

        DBMethod db = new DBMethod();
        List<DataAccount> accounts = db.getAccounts(context);
        String rateStr = null;
        boolean changed = false;

        for (int i = 0; i < accounts.size(); i++) {
            DataAccount theAcc = accounts.get(i);

            if (TextUtils.isEmpty(theAcc.getCurrency()) ||
                    CountryFlag.getDefaultCurrency().equals(theAcc.getCurrency())) {
                continue;
            }

            rateStr = lookupRate(mRates, theAcc.getCurrency());

            if (rateStr == null) {
                continue;
            }

            // Rates are compared ignoring case and written only when different. The method returns
            // true if at least one account changed.
            if (!theAcc.Rate.equalsIgnoreCase(rateStr)) {
                changed = true;
                theAcc.Rate = rateStr;
                updateAccountRate(context, theAcc);
            }
        }

        return changed;
    }

    /**
     * 儲存帳戶匯率，更新入資料庫。
     */
    public final void updateAccountRate(Context context, DataAccount theAcc) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Rewrites the whole account row from the object's fields; only Rate differs from what was
        // loaded. InitMoney is converted to text.
        dbHelper.updateAccount(Integer.toString(theAcc.ID), theAcc.Title, theAcc.Rate,
                theAcc.Remark, theAcc.Icon, theAcc.InitMoney+"", theAcc.CardNo, theAcc.getRev2());
    }

    /**
     * 判斷是否有外幣帳戶，以決定是否需要更新匯率。
     */
    public boolean hasForeignCurrency(Context context) {
        DBMethod db = new DBMethod();
        List<DataAccount> accounts = db.getAccounts(context);
        for (int i = 0; i < accounts.size(); i++) {
            DataAccount theAcc = accounts.get(i);

            if (TextUtils.isEmpty(theAcc.getCurrency()) ||
                    CountryFlag.getDefaultCurrency().equals(theAcc.getCurrency())) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first rate whose currency matches ignoring case, or null when none does.
     */
    public final String lookupRate(ExchangeRateTable rates, String currency) {
        for (ExchangeRateTable.Rate rate : rates.getRates()) {
            if (currency.equalsIgnoreCase(rate.currency)) {
                return rate.rate;
            }
        }
        return null;
    }
}
