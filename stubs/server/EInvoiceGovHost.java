// Stand-in for the government e-invoice platform (host api.einvoice.nat.gov.tw), which cannot be
// reached here. In memory it keeps the mobile-barcode carriers, the invoices issued to each carrier
// and the paper invoices, and answers the app's three calls: carrierInvChk and carrierInvDetail
// (POST /PB2CAPIVAN/invServ/InvServ) and qryInvDetail (POST /PB2CAPIVAN/invapp/InvApp).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps carriers, the invoices issued to them and paper invoices in static maps guarded by the
 * class lock, and answers each POST by its path and form action with JSON sent with HTTP status
 * 200, so failures show only in the code and msg fields. The carrier calls need cardNo, cardType
 * and the carrier's verify code to match. qryInvDetail looks up paper invoices first, then carrier
 * invoices, and needs both the date and the random number to match.
 */
public final class EInvoiceGovHost implements HttpHandler {
    public static final String HOST = "api.einvoice.nat.gov.tw";
    public static final String CARD_TYPE_BARCODE = "3J0002";

    public static final class Carrier {
        public final String barcode;
        public final String verifyCode;
        public final String mobile;
        public final String email;
        final List<Invoice> invoices = new ArrayList<>();

        Carrier(String barcode, String verifyCode, String mobile, String email) {
            this.barcode = barcode;
            this.verifyCode = verifyCode;
            this.mobile = mobile;
            this.email = email;
        }
    }

    /** One line of an invoice. */
    public static final class Item {
        public final String description;
        public final int quantity;
        public final int unitPrice;

        public Item(String description, int quantity, int unitPrice) {
            this.description = description;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
        }
    }

    public static final class Invoice {
        public final String invNum;
        /** yyyy/MM/dd */
        public final String invDate;
        public final String randomNumber;
        public final String sellerBan;
        public final String sellerName;
        public final String sellerAddress;
        public final List<Item> items;

        Invoice(String invNum, String invDate, String randomNumber, String sellerBan, String sellerName,
                String sellerAddress, List<Item> items) {
            this.invNum = invNum;
            this.invDate = invDate;
            this.randomNumber = randomNumber;
            this.sellerBan = sellerBan;
            this.sellerName = sellerName;
            this.sellerAddress = sellerAddress;
            this.items = items;
        }

        public int amount() {
            int sum = 0;
            for (Item item : items) {
                sum += item.quantity * item.unitPrice;
            }
            return sum;
        }

        /** The invoice's left QR code, in the layout printed on paper invoices (UTF-8 item names). */
        public String qrText() {
            String[] d = invDate.split("/");
            String rocDate = String.format("%03d%s%s", Integer.parseInt(d[0]) - 1911, d[1], d[2]);
            String hex = String.format("%08x", amount());
            // Both amount fields get the same total here. The 24-character encryption field after
            // the seller's tax number is a fixed run of A, and the next field is a fixed run of
            // asterisks, whereas printed invoices carry values computed by the seller.
            StringBuilder sb = new StringBuilder()
                    .append(invNum).append(rocDate).append(randomNumber).append(hex).append(hex)
                    .append("00000000").append(sellerBan).append("AAAAAAAAAAAAAAAAAAAAAAAA")
                    .append(":**********:").append(items.size()).append(':').append(items.size()).append(":1");
            for (Item item : items) {
                sb.append(':').append(item.description).append(':').append(item.quantity).append(':').append(item.unitPrice);
            }
            return sb.toString();
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Carrier> CARRIERS = new HashMap<>();
    private static final Map<String, Invoice> PAPER = new HashMap<>();

    /** Makes a new mobile barcode ("/" and 7 characters) with a verify code. */
    public static synchronized Carrier registerCarrier(String mobile, String email) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+-.";
        String barcode;
        do {
            StringBuilder sb = new StringBuilder("/");
            for (int i = 0; i < 7; i++) {
                sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
            }
            barcode = sb.toString();
        } while (CARRIERS.containsKey(barcode));
        Carrier carrier = new Carrier(barcode, String.format("%06d", RANDOM.nextInt(1000000)), mobile, email);
        CARRIERS.put(barcode, carrier);
        return carrier;
    }

    public static synchronized Carrier carrierOfMobile(String mobile) {
        for (Carrier c : CARRIERS.values()) {
            if (c.mobile.equals(mobile)) return c;
        }
        return null;
    }

    public static synchronized Carrier carrierOfEmail(String email) {
        for (Carrier c : CARRIERS.values()) {
            if (c.email != null && c.email.equalsIgnoreCase(email)) return c;
        }
        return null;
    }

    /** A seller issues an invoice to a carrier (a purchase paid with the mobile barcode shown). */
    public static synchronized Invoice issueToCarrier(String barcode, String invNum, String invDate, String sellerBan,
                                                      String sellerName, String sellerAddress, List<Item> items) {
        Invoice invoice = new Invoice(invNum, invDate, String.format("%04d", RANDOM.nextInt(10000)), sellerBan,
                sellerName, sellerAddress, items);
        CARRIERS.get(barcode).invoices.add(invoice);
        return invoice;
    }

    /** A seller prints a paper invoice (with its QR codes). */
    public static synchronized Invoice issuePaper(String invNum, String invDate, String sellerBan, String sellerName,
                                                  String sellerAddress, List<Item> items) {
        Invoice invoice = new Invoice(invNum, invDate, String.format("%04d", RANDOM.nextInt(10000)), sellerBan,
                sellerName, sellerAddress, items);
        PAPER.put(invNum, invoice);
        return invoice;
    }

    public static synchronized void reset() {
        CARRIERS.clear();
        PAPER.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = StandInServer.pathOf(ex);
        if (!"POST".equals(ex.getRequestMethod())) {
            StandInServer.send(ex, 405, "text/plain", "method not allowed");
            return;
        }
        Map<String, String> form = Http.parse(new String(Http.body(ex), StandardCharsets.ISO_8859_1));
        String action = form.get("action");
        JsonObject answer;
        synchronized (EInvoiceGovHost.class) {
            if (path.equals("/PB2CAPIVAN/invServ/InvServ") && "carrierInvChk".equals(action)) {
                answer = carrierInvChk(form);
            } else if (path.equals("/PB2CAPIVAN/invServ/InvServ") && "carrierInvDetail".equals(action)) {
                answer = carrierInvDetail(form);
            } else if (path.equals("/PB2CAPIVAN/invapp/InvApp") && "qryInvDetail".equals(action)) {
                answer = qryInvDetail(form);
            } else {
                answer = result(996, "無此服務");
            }
        }
        Http.json(ex, 200, answer);
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("v", "0.5");
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static Carrier verifiedCarrier(Map<String, String> form) {
        Carrier carrier = CARRIERS.get(form.get("cardNo"));
        if (carrier == null || !CARD_TYPE_BARCODE.equals(form.get("cardType"))
                || !carrier.verifyCode.equals(form.get("cardEncrypt"))) {
            return null;
        }
        return carrier;
    }

    private static JsonObject carrierInvChk(Map<String, String> form) {
        if (Http.isEmpty(form.get("appID")) || Http.isEmpty(form.get("startDate")) || Http.isEmpty(form.get("endDate"))) {
            return result(903, "參數錯誤");
        }
        Carrier carrier = verifiedCarrier(form);
        if (carrier == null) {
            return result(919, "手機條碼驗證碼錯誤");
        }
        JsonObject answer = result(200, "執行成功");
        answer.addProperty("cardType", CARD_TYPE_BARCODE);
        answer.addProperty("cardNo", carrier.barcode);
        JsonArray details = new JsonArray();
        String start = form.get("startDate");
        String end = form.get("endDate");
        for (Invoice inv : carrier.invoices) {
            if (inv.invDate.compareTo(start) < 0 || inv.invDate.compareTo(end) > 0) {
                continue;
            }
            JsonObject d = new JsonObject();
            d.addProperty("rowNum", details.size() + 1);
            d.addProperty("invNum", inv.invNum);
            d.addProperty("cardType", CARD_TYPE_BARCODE);
            d.addProperty("cardNo", carrier.barcode);
            d.addProperty("sellerName", inv.sellerName);
            d.addProperty("invStatus", "已確認");
            d.addProperty("invDonatable", false);
            d.addProperty("amount", String.valueOf(inv.amount()));
            d.addProperty("invPeriod", period(inv.invDate));
            d.addProperty("sellerBan", inv.sellerBan);
            d.addProperty("sellerAddress", inv.sellerAddress);
            JsonObject date = new JsonObject();
            date.addProperty("time", millis(inv.invDate));
            d.add("invDate", date);
            details.add(d);
        }
        answer.add("details", details);
        return answer;
    }

    private static JsonObject carrierInvDetail(Map<String, String> form) {
        Carrier carrier = verifiedCarrier(form);
        if (carrier == null) {
            return result(919, "手機條碼驗證碼錯誤");
        }
        for (Invoice inv : carrier.invoices) {
            if (inv.invNum.equals(form.get("invNum")) && inv.invDate.equals(form.get("invDate"))) {
                return detail(inv, 200);
            }
        }
        return result(904, "查無此發票");
    }

    private static JsonObject qryInvDetail(Map<String, String> form) {
        Invoice inv = PAPER.get(form.get("invNum"));
        if (inv == null) {
            for (Carrier c : CARRIERS.values()) {
                for (Invoice i : c.invoices) {
                    if (i.invNum.equals(form.get("invNum"))) inv = i;
                }
            }
        }
        if (inv == null || !inv.invDate.equals(form.get("invDate")) || !inv.randomNumber.equals(form.get("randomNumber"))) {
            JsonObject answer = result(904, "查無此發票");
            answer.addProperty("code", "904");
            return answer;
        }
        JsonObject answer = detail(inv, 200);
        answer.addProperty("code", "200");
        answer.addProperty("invTerm", form.get("invTerm"));
        return answer;
    }

    private static JsonObject detail(Invoice inv, int code) {
        JsonObject answer = result(code, "執行成功");
        answer.addProperty("invNum", inv.invNum);
        answer.addProperty("invDate", inv.invDate);
        answer.addProperty("invPeriod", period(inv.invDate));
        answer.addProperty("invStatus", "已確認");
        answer.addProperty("sellerName", inv.sellerName);
        answer.addProperty("sellerBan", inv.sellerBan);
        answer.addProperty("sellerAddress", inv.sellerAddress);
        // The time is always the fixed 12:00:00 and the status is always 已確認, since an Invoice
        // here keeps neither a time of issue nor a status.
        answer.addProperty("invoiceTime", "12:00:00");
        answer.addProperty("amount", String.valueOf(inv.amount()));
        JsonArray details = new JsonArray();
        for (Item item : inv.items) {
            JsonObject d = new JsonObject();
            d.addProperty("rowNum", String.valueOf(details.size() + 1));
            d.addProperty("description", item.description);
            d.addProperty("quantity", String.valueOf(item.quantity));
            d.addProperty("unitPrice", String.valueOf(item.unitPrice));
            d.addProperty("amount", String.valueOf(item.quantity * item.unitPrice));
            details.add(d);
        }
        answer.add("details", details);
        return answer;
    }

    /** The two-month term, ROC year and even end month: 2024/03/05 gives "11304". */
    static String period(String invDate) {
        String[] d = invDate.split("/");
        int month = Integer.parseInt(d[1]);
        return String.format("%03d%02d", Integer.parseInt(d[0]) - 1911, month % 2 == 1 ? month + 1 : month);
    }

    private static long millis(String invDate) {
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd").parse(invDate);
            return date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
