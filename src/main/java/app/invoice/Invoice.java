/*
 * Parses the text of an invoice barcode into fields and can ask a remote invoice API for its line
 * items. The constructor reads fixed character positions in the first colon-separated part for
 * number, date, term, random code, amount and seller. It then reads optional later parts for
 * encoding, description and notes. On a parse error invNum is set to null, which marks the object
 * as unusable. queryDetail posts the parsed fields through HttpPoster.postForm on a new thread and
 * hands the JSON reply to a DetailCallback.
 */
package app.invoice;

import com.lib.valneria.main;

import valneria.utils.PrefUtils;

import app.settings.Servers;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Invoice {
    /**
     * The unmodified barcode text. It is set once the input passes the empty and "**" checks, even
     * if later parsing fails.
     */
    public String raw = null;

    public String invNum = null;
    public String invDate = null; // yyyy/MM/dd
    public String invTerm = null; // yyyMM

    public String randomNumber = null;
    public String amount = null;
    public String sellerId = null;

    public String encoding = null;
    public String description = null;
    public String note1 = null;
    public String note2 = null;

    public Invoice(String rawCode) {
        try {
            // Empty input, or text starting with "**", leaves every field null.
            if (PrefUtils.isEmpty(rawCode)) return;
            if (rawCode.startsWith("**")) return;

            raw = rawCode;

            String parts[] = rawCode.split(":");

            if (parts == null) return;
            if (parts.length <= 0) return;
            // The offsets below need at least 76 characters in the first part. Shorter input
            // returns with raw set but invNum null.
            if (parts[0].length() < 76) return;

            String formattedData = rawCode.trim();

            int preCheckCN = 10;
            String fullInvNum =  formattedData.substring(0, preCheckCN);
            char _str[] = fullInvNum.toCharArray();
            String tempStr = Integer.toString(_str[0]);
            int invNum_first = _str[0];

            // When the first character's code is 65279, both the first and the last character are
            // stripped before the offsets are applied.
            if (invNum_first == 65279) {
                formattedData =
                        formattedData.substring(1, formattedData.length() - 1);
            }

            invNum = formattedData.toString().substring(0, 10);
            invDate = formattedData.substring(10, 17);

            //產生發票期別
            invTerm = formattedData.substring(10, 13);
            Integer end_month = Integer.parseInt(formattedData.substring(13, 15));

            // Odd months are rounded up to the next even month, so a term always ends in an even
            // month: month 03 becomes 4, and month 04 stays 4.
            if (end_month.intValue() % 2 == 1) end_month = end_month.intValue() + 1;

            invTerm += main.padTwoDigits(end_month);

            // Replaces invDate with its converted form. invTerm was already taken from the raw
            // digits above.
            parseDate(invDate);

            randomNumber = formattedData.substring(17, 21);
            // Eight-character hex fields are converted to decimal text, e.g. "0000012C" gives
            // "300".
            amount = hexToDecimal(formattedData.substring(21, 29));
            amount = hexToDecimal(formattedData.substring(29, 37));
            sellerId = formattedData.substring(45, 53);

            // A single part means no text section, so description and notes become empty strings.
            // With 2 to 7 parts they stay null.
            if (parts.length <= 1) {
                description = "";
                note1 = "";
                note2 = "";
                return;
            }
            if (parts.length > 4) {
                // Part 4 picks the text encoding by digit. Any other value leaves encoding null.
                String _encoding = parts[4];
                if (_encoding.equalsIgnoreCase("0")) encoding = "Big5";
                if (_encoding.equalsIgnoreCase("1")) encoding = "UTF-8";
                if (_encoding.equalsIgnoreCase("2")) encoding = "Base64";
            }

            if (parts.length >= 8) {
                description = "";
                if (parts.length > 5) {
                    description = parts[5];
                    // Only Big5 text is re-decoded. UTF-8 and Base64 descriptions are kept as
                    // received.
                    if (encoding.equalsIgnoreCase("Big5")) {
                        description = decodeBig5(description);
                    }
                }

                note1 = "";
                note2 = "";
                if (parts.length > 6) {
                    note1 = parts[6];
                    note2 = parts[7];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, e.g. a non-numeric month or a string too short for an offset, invNum
            // is nulled. Fields already set keep their values.
            invNum = null;
        }
    }

    /**
     * Turns each char into one ISO-8859-1 byte and reads those bytes again as Big5. Returns "" if
     * decoding throws.
     */
    public static String decodeBig5(String text) {
        String result = "";
        try {
            result = new String(text.getBytes("ISO8859_1"), "Big5");
        } catch (Exception exception) {
        }
        return result;
    }


    /**
     * Returns the text before the first comma, e.g. "0,timeout" gives "0". Null or blank input
     * gives "".
     */
    public static String firstPart(String text) {
        String result = "";
        if (text == null) return result;
        if (text.trim().length() <= 0) return result;

        String parts[] = text.split(",");
        if (parts.length > 0) {
            result = parts[0];
        }
        return result;
    }

    /**
     * Runs on a new background thread, so callback.onResult is called on that thread. invNum,
     * invDate, sellerId, randomNumber and invTerm must already be filled by the constructor.
     */
    public void queryDetail(final DetailCallback callback) {
        final Invoice invoice = this;
        new Thread() {

            public void run() {

                String in_version = "0.5"; //發票電子檔規格版本。
                String in_type = "Barcode"; // 查詢服務類別
                String in_invNum = invoice.invNum; // 發票號碼
                String in_action = "qryInvDetail"; // 功能動作
                String in_generation = "V2";
                String in_invDate = invoice.invDate; // 發票日期 yyyy/MM/dd
                String in_sellerID = invoice.sellerId;
                String in_UUID = UUID.randomUUID().toString();
                String in_randomNumber = invoice.randomNumber; // 發票防偽碼
                String in_appID = "YOUR_EINVOICE_APP_ID"; // API代碼
                String in_invTerm = invoice.invTerm;

                HashMap<String, String> o_map2 = new HashMap<String, String>();

                o_map2.put("version", in_version);
                o_map2.put("type", in_type);
                o_map2.put("invNum", in_invNum);
                o_map2.put("action", in_action);
                o_map2.put("generation", in_generation);
                o_map2.put("invDate", in_invDate);
                o_map2.put("sellerID", in_sellerID);
                o_map2.put("UUID", in_UUID);
                o_map2.put("randomNumber", in_randomNumber);
                o_map2.put("appID", in_appID);
                o_map2.put("invTerm", in_invTerm);

                String url = Servers.url("https://api.einvoice.nat.gov.tw/PB2CAPIVAN/invapp/InvApp");

                String responseData = HttpPoster.postForm(url, o_map2);

                try {
                    // A null reply from postForm (no network), or a non-JSON one such as "0,...",
                    // fails here and reports false.
                    JSONObject jsonObj = new JSONObject(responseData);

                    String code = jsonObj.getString("code");

                    if (code.equalsIgnoreCase("200")) {
                        StringBuffer description = new StringBuffer();

                        JSONArray detail = jsonObj.getJSONArray("details");

                        for (int i = 0; i < detail.length(); i++) {
                            JSONObject obj = detail.getJSONObject(i);
                            description.append( String.format("%sx%s=%s", obj.getString("description"), obj.getString("quantity"), obj.getString("amount")));
                        }
                    }

                    // success is true for any JSON reply that has a code field, whatever its
                    // value, so callers must check "code" in the result themselves.
                    callback.onResult(true, jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false, null);
                }
            }
        }.start();
    }

    /**
     * Builds the value left to right in an int: "1A" gives 1*16+10 = 26. Input is upper-cased
     * first, so lower-case digits work. Values above 7FFFFFFF overflow the int and wrap negative.
     */
    public String hexToDecimal(String hexNumber) {
        String hexNumberUpper = hexNumber.toUpperCase();
        String digits = "0123456789ABCDEF";
        String ret1 = "";
        int ret = 0;

        // loop from the left hand side of the string of hexa-decimal characters
        for (int i = 0; i < hexNumberUpper.length(); i++) {
            ret = ret * 16 + digits.indexOf(hexNumberUpper.charAt(i));
        }

        ret1 = Integer.toString(ret);
        return ret1;
    }

    public void parseDate(String strDate) {
        // The first three digits are a year offset by 1911: "1120315" becomes "2023/03/15". Input
        // must have at least seven characters.
        int year = Integer.valueOf(strDate.substring(0, 3)) + 1911;
        String month = strDate.substring(3, 5);
        String day = strDate.substring(5, 7);
        invDate = String.format("%d/%s/%s", year, month, day);
    }

    /**
     * Receives queryDetail's outcome on its worker thread. result is null when success is false.
     */
    public interface DetailCallback {
        void onResult(boolean success, JSONObject result);
    }

}
