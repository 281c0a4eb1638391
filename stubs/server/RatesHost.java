// Stand-in for the bank exchange-rate service (host rates.example), which cannot be reached here: the rate
// page that ExchangeRateActivity shows (GET /fisc/currency?currency=X) and, through currencyTable(), the
// table behind the app API's GET fisc/api/currency. Both are built from one in-memory store of bank quotes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RatesHost implements HttpHandler {
    public static final String HOST = "rates.example";

    /** currency code -> quotes {bank code, bank name, NTD per unit}; the first quote is the reference rate. */
    private static final Map<String, List<String[]>> QUOTES = new LinkedHashMap<>();

    static {
        quote("USD", "004", "臺灣銀行", "31.52");
        quote("USD", "005", "土地銀行", "31.55");
        quote("JPY", "004", "臺灣銀行", "0.2105");
        quote("JPY", "006", "合作金庫", "0.2110");
        quote("EUR", "004", "臺灣銀行", "34.18");
        quote("CNY", "004", "臺灣銀行", "4.35");
        quote("HKD", "004", "臺灣銀行", "4.03");
        quote("GBP", "004", "臺灣銀行", "39.87");
        quote("AUD", "004", "臺灣銀行", "20.71");
        quote("KRW", "004", "臺灣銀行", "0.0235");
        quote("SGD", "004", "臺灣銀行", "23.46");
    }

    /** Adds a bank's quote for a currency, or replaces it in its place (the reference rate stays first). */
    public static synchronized void quote(String currency, String bankCode, String bankName, String rate) {
        List<String[]> list = QUOTES.computeIfAbsent(currency, k -> new ArrayList<>());
        for (String[] q : list) {
            if (q[0].equals(bankCode)) {
                q[1] = bankName;
                q[2] = rate;
                return;
            }
        }
        list.add(new String[]{bankCode, bankName, rate});
    }

    /** The answer of GET fisc/api/currency: {"rates":[{"currency":"USD","rate":"31.52"}, ...]}, the reference rates. */
    public static synchronized String currencyTable() {
        StringBuilder sb = new StringBuilder("{\"rates\":[");
        for (Map.Entry<String, List<String[]>> e : QUOTES.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append("{\"currency\":\"").append(e.getKey()).append("\",\"rate\":\"").append(e.getValue().get(0)[2]).append("\"}");
        }
        return sb.append("]}").toString();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!StandInServer.pathOf(ex).equals("/fisc/currency")) {
            StandInServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        String current = "";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("currency=")) {
                    current = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8.name());
                }
            }
        }
        StandInServer.send(ex, 200, "text/html", page(current));
    }

    /** One button per bank quote; a tap reports the choice through the page's JavaScript bridge "Rate". */
    private static synchronized String page(String current) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>匯率</title></head><body>");
        for (Map.Entry<String, List<String[]>> e : QUOTES.entrySet()) {
            String code = e.getKey();
            sb.append("<h3").append(code.equalsIgnoreCase(current) ? " id=\"current\"" : "").append('>').append(code).append("</h3>");
            for (String[] q : e.getValue()) {
                sb.append("<button onclick=\"Rate.onChange('").append(code).append("','").append(q[2]).append("','")
                        .append(q[0]).append("')\">").append(q[1]).append(' ').append(q[2]).append("</button><br>");
            }
        }
        return sb.append("</body></html>").toString();
    }
}
