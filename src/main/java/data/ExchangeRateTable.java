package data;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of GET fisc/api/currency, kept in the preference "key_exchange_rate":
 * {"rates":[{"currency":"USD","rate":"31.5"}, ...]}, one rate per currency code (the codes of
 * R.array.country_code), each in NTD for one unit of that currency.
 */
public class ExchangeRateTable {

    public static class Rate {
        public String currency;
        public String rate;
    }

    public List<Rate> rates = new ArrayList<Rate>();

    public List<Rate> getRates() {
        return rates;
    }
}
