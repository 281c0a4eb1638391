// Stand-in for the app's own API (host www.finapp.example), which cannot be reached here. Each part
// works on its own in-memory store: captcha images and the mobile-barcode apply/bind calls (einv/*,
// over the carriers of EInvoiceGovHost), social sign-in (a/auth) and the member calls on MemberStore
// (wallet, subscribe, coupon, bonuses, invoice upload and acquire, family invite), prize numbers,
// the home feeds and new-content counts, exchange rates (RatesHost) and the purchase check, which
// never confirms a purchase.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppApiHost implements HttpHandler {
    public static final String HOST = "www.finapp.example";

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Texts sent by SMS, by mobile number (the last one). */
    private static final Map<String, String> SMS = new HashMap<>();
    /** Invoice codes uploaded (a/invraw): by member id, or by device uuid until acquired. */
    private static final Map<String, List<String>> UPLOADS = new HashMap<>();
    /** Coupon code -> VIP days; a used code is removed. */
    private static final Map<String, Integer> COUPONS = new HashMap<>();
    /** Bonus id -> {title, points, type (what the app opens for it: record, barcode or scan)}. */
    private static final Map<String, String[]> BONUSES = new LinkedHashMap<>();
    /** Term (yyyMM) -> numbers drawn. */
    private static final Map<String, JsonObject> PRIZES = new HashMap<>();
    /** Feed (finapp_home_ad, finapp_broadcast, finapp_toast_ad, finapp_list_ad) -> the ad shown. */
    private static final Map<String, JsonObject> FEEDS = new HashMap<>();
    /** Section (market, pay_center, achievement, news) -> items published. */
    private static final Map<String, Integer> CONTENT = new LinkedHashMap<>();
    /** Family invite code -> group name. */
    private static final Map<String, String> INVITES = new HashMap<>();
    /** Device uuid -> messaging token. */
    private static final Map<String, String> PUSH_TOKENS = new HashMap<>();
    private static String latestVersion = "1.0";

    static {
        bonus("6EMR", "綁定手機條碼", 10, "barcode");
        bonus("CRCM", "同步手機條碼發票", 10, "barcode");
        for (String section : new String[]{"market", "pay_center", "achievement", "news"}) {
            CONTENT.put(section, 0);
        }
    }

    // ----- what the operator publishes (and a test or a run sets) -----

    public static synchronized void bonus(String id, String title, int points, String type) {
        BONUSES.put(id, new String[]{title, String.valueOf(points), type});
    }

    public static synchronized void addCoupon(String code, int vipDays) {
        COUPONS.put(code, vipDays);
    }

    public static synchronized void publishAd(String feed, JsonObject ad) {
        JsonObject copy = ad.deepCopy();
        copy.addProperty("enabled", true);
        FEEDS.put(feed, copy);
    }

    public static synchronized void publishContent(String section, int items) {
        CONTENT.put(section, items);
    }

    public static synchronized void addInvite(String code, String group) {
        INVITES.put(code, group);
    }

    /** Sets a term's numbers: super, special, then first prizes, then extra sixth prizes (3 digits). */
    public static synchronized void publishPrize(String term, String superPrize, String special, String[] first, String[] sixth) {
        JsonObject o = new JsonObject();
        o.addProperty("superPrizeNo", superPrize);
        o.addProperty("spcPrizeNo", special);
        for (int i = 0; i < first.length; i++) o.addProperty("firstPrizeNo" + (i + 1), first[i]);
        for (int i = 0; i < sixth.length; i++) o.addProperty("sixthPrizeNo" + (i + 1), sixth[i]);
        PRIZES.put(term, o);
    }

    /** The last SMS sent to a mobile number, or null. */
    public static synchronized String lastSms(String mobile) {
        return SMS.get(mobile);
    }

    public static synchronized List<String> uploadsOf(String owner) {
        return new ArrayList<>(UPLOADS.getOrDefault(owner, new ArrayList<>()));
    }

    public static synchronized void reset() {
        SMS.clear();
        UPLOADS.clear();
        COUPONS.clear();
        PRIZES.clear();
        FEEDS.clear();
        INVITES.clear();
        PUSH_TOKENS.clear();
        CONTENT.replaceAll((k, v) -> 0);
    }

    // ----- requests -----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = StandInServer.pathOf(ex);
        if (path.equals("/einv/login-img") || path.equals("/einv/register-img")) {
            String purpose = path.equals("/einv/login-img") ? "login" : "register";
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            Http.bytes(ex, 200, "image/png", Captcha.issue(purpose, Http.query(ex).get("uuid")));
            return;
        }
        Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? Http.form(ex) : Http.query(ex);
        JsonObject answer;
        int status = 200;
        synchronized (AppApiHost.class) {
            MemberStore.Member member = MemberStore.byToken(form.get("access_token"));
            switch (path) {
                case "/einv/register-one": answer = registerOne(form); break;
                case "/einv/login": answer = einvLogin(form); break;
                case "/a/auth": answer = auth(form); break;
                case "/a/invraw": answer = invoiceRaw(form, member); break;
                case "/a/invoice-acquire": answer = acquire(form, member); break;
                case "/a/subscribe": answer = subscribe(member); break;
                case "/a/wallet": answer = wallet(member); break;
                case "/a/bouns-list": answer = bonusList(member); break;
                case "/a/gain-bouns": answer = gainBonus(form, member); break;
                case "/a/version": answer = version(form); break;
                case "/a/coupon": answer = coupon(form, member); break;
                case "/a/messagingtoken": answer = pushToken(form); break;
                case "/finapp_home_ad": case "/finapp_broadcast": case "/finapp_toast_ad": case "/finapp_list_ad":
                    answer = FEEDS.containsKey(path.substring(1)) ? FEEDS.get(path.substring(1)).deepCopy() : disabledFeed();
                    break;
                case "/finapp_new_content": answer = newContent(); break;
                case "/finapp-family/add-member": answer = addFamilyMember(form, member); break;
                case "/fisc/api/currency":
                    StandInServer.send(ex, 200, "application/json", RatesHost.currencyTable());
                    return;
                case "/app-buy/appbuycheck":
                    answer = status(402, "無法確認此筆購買");
                    break;
                default:
                    if (path.startsWith("/a/prize/")) {
                        answer = prize(path.substring("/a/prize/".length()));
                    } else {
                        StandInServer.send(ex, 404, "text/plain", "not found");
                        return;
                    }
            }
            if (answer.has("statusCode") && answer.get("statusCode").isJsonPrimitive()
                    && answer.get("statusCode").getAsJsonPrimitive().isNumber()) {
                status = answer.get("statusCode").getAsInt() == 200 ? 200 : answer.get("statusCode").getAsInt();
            }
            if (answer.has("error")) {
                status = answer.getAsJsonObject("error").get("statusCode").getAsInt();
            }
        }
        Http.json(ex, status, answer);
    }

    private static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        return o;
    }

    /** Step 2 of applying for a mobile barcode: checks the captcha, makes the carrier and texts its verify code. */
    private static JsonObject registerOne(Map<String, String> form) {
        String mobile = form.get("mobile");
        String email = form.get("email");
        if (!Captcha.check("register", form.get("uuid"), form.get("captcha"))) {
            return status(400, "圖形驗證碼錯誤");
        }
        if (mobile == null || !mobile.matches("09\\d{8}") || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status(400, "手機號碼或電子郵件格式錯誤");
        }
        if (EInvoiceGovHost.carrierOfMobile(mobile) != null) {
            return status(406, "此手機號碼已申請過手機條碼");
        }
        if (EInvoiceGovHost.carrierOfEmail(email) != null) {
            return status(403, "此電子郵件已被使用");
        }
        EInvoiceGovHost.Carrier carrier = EInvoiceGovHost.registerCarrier(mobile, email);
        SMS.put(mobile, carrier.verifyCode);
        return status(200, "驗證碼已寄送至 " + mobile);
    }

    /** Binds an existing barcode: mobile + verify code + login captcha -> {"barcode": ...}. */
    private static JsonObject einvLogin(Map<String, String> form) {
        if (!Captcha.check("login", form.get("uuid"), form.get("captcha"))) {
            return status(400, "圖形驗證碼錯誤");
        }
        EInvoiceGovHost.Carrier carrier = EInvoiceGovHost.carrierOfMobile(form.get("mobile"));
        if (carrier == null || !carrier.verifyCode.equals(form.get("verifyCode"))) {
            return status(400, "手機號碼或驗證碼錯誤");
        }
        JsonObject o = new JsonObject();
        o.addProperty("barcode", carrier.barcode);
        return o;
    }

    private static JsonObject auth(Map<String, String> form) {
        String token = MemberStore.social(form.get("app_id"), form.get("auth_token"));
        JsonObject o = new JsonObject();
        if (token == null) {
            JsonObject error = status(401, "無法驗證登入資訊");
            o.add("error", error);
        } else {
            o.addProperty("id", token);
            o.addProperty("userId", MemberStore.byToken(token).userId);
        }
        return o;
    }

    private static JsonObject unauthorized() {
        return status(401, "請先登入");
    }

    /** An invoice's QR text: checked against its mac, kept for the member (1 point each new one) or the device. */
    private static JsonObject invoiceRaw(Map<String, String> form, MemberStore.Member member) {
        String raw = form.get("raw");
        if (Http.isEmpty(raw) || !mac(raw).equals(form.get("mac"))) {
            return status(400, "資料驗證失敗");
        }
        String owner = member != null ? "member:" + member.userId : "uuid:" + form.get("uuid");
        List<String> list = UPLOADS.computeIfAbsent(owner, k -> new ArrayList<>());
        String invNum = raw.length() >= 10 ? raw.substring(0, 10) : raw;
        boolean isNew = list.stream().noneMatch(r -> r.startsWith(invNum));
        if (isNew) {
            list.add(raw);
        }
        int point = member != null && isNew ? 1 : 0;
        if (point > 0) {
            MemberStore.addPoints(member, point);
        }
        JsonObject o = status(200, "OK");
        o.addProperty("point", point);
        return o;
    }

    /** md5(raw) hex, characters 4, 3, 0, 5 and 7. */
    static String mac(String raw) {
        try {
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(raw.getBytes(StandardCharsets.UTF_8))));
            return "" + md5.charAt(4) + md5.charAt(3) + md5.charAt(0) + md5.charAt(5) + md5.charAt(7);
        } catch (Exception e) {
            return "";
        }
    }

    /** Moves the device's uploads to the member. */
    private static JsonObject acquire(Map<String, String> form, MemberStore.Member member) {
        if (member == null) return unauthorized();
        List<String> fromDevice = UPLOADS.remove("uuid:" + form.get("uuid"));
        int count = 0;
        if (fromDevice != null) {
            List<String> mine = UPLOADS.computeIfAbsent("member:" + member.userId, k -> new ArrayList<>());
            mine.addAll(fromDevice);
            count = fromDevice.size();
        }
        JsonObject o = status(200, "OK");
        o.addProperty("count", count);
        return o;
    }

    private static JsonObject subscribe(MemberStore.Member member) {
        if (member == null) return unauthorized();
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        boolean vip = member.vipUntil != null && member.vipUntil.compareTo(today) >= 0;
        JsonObject o = status(200, "OK");
        o.addProperty("is_vip", vip);
        o.addProperty("member_type", vip ? "vip" : "free");
        o.addProperty("group_manager", false);
        o.addProperty("group_member", member.familyGroup != null);
        JsonObject expire = new JsonObject();
        if (vip) {
            expire.addProperty("MAGAZINE", member.vipUntil);
            expire.addProperty("SHARED_BOOK", member.vipUntil);
        }
        o.add("expire_date", expire);
        return o;
    }

    private static JsonObject wallet(MemberStore.Member member) {
        if (member == null) return unauthorized();
        JsonObject o = new JsonObject();
        o.addProperty("point", member.points);
        o.addProperty("expired_point", member.expiredPoints);
        o.addProperty("expired_time", member.expiredTime);
        return o;
    }

    private static JsonObject bonusList(MemberStore.Member member) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> e : BONUSES.entrySet()) {
            boolean done = member != null && member.bonuses.contains(e.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("code", e.getKey());
            item.addProperty("type", e.getValue()[2]);
            item.addProperty("title", e.getValue()[0]);
            item.addProperty("message", "完成可得 " + e.getValue()[1] + " 點");
            item.addProperty("point", "+" + e.getValue()[1]);
            item.addProperty("achievement", done ? "1" : "0");
            item.addProperty("milestone", "1");
            item.addProperty("reward", e.getValue()[1]);
            item.addProperty("finished", done);
            item.addProperty("current", done ? "1" : "0");
            item.addProperty("target", "1");
            list.add(item);
        }
        JsonObject o = status(200, "OK");
        o.add("bouns", list);
        return o;
    }

    private static JsonObject gainBonus(Map<String, String> form, MemberStore.Member member) {
        if (member == null) return unauthorized();
        String[] bonus = BONUSES.get(form.get("bouns_id"));
        if (bonus == null) return status(404, "查無此成就");
        if (!member.bonuses.add(form.get("bouns_id"))) return status(409, "已領取過此成就");
        MemberStore.addPoints(member, Integer.parseInt(bonus[1]));
        JsonObject o = status(200, "OK");
        o.addProperty("point", Integer.parseInt(bonus[1]));
        return o;
    }

    private static JsonObject version(Map<String, String> form) {
        JsonObject o = status(200, "OK");
        o.addProperty("version", latestVersion);
        o.addProperty("update", !latestVersion.equals(form.get("ver")));
        return o;
    }

    private static JsonObject coupon(Map<String, String> form, MemberStore.Member member) {
        if (member == null) return unauthorized();
        Integer days = COUPONS.remove(form.get("code") == null ? "" : form.get("code").trim());
        if (days == null) return status(404, "序號錯誤或已被使用");
        Calendar until = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
        try {
            if (member.vipUntil != null && member.vipUntil.compareTo(fmt.format(until.getTime())) >= 0) {
                until.setTime(fmt.parse(member.vipUntil));
            }
        } catch (java.text.ParseException ignore) {
        }
        until.add(Calendar.DAY_OF_MONTH, days);
        member.vipUntil = fmt.format(until.getTime());
        JsonObject o = status(200, "兌換成功");
        o.addProperty("vip_until", member.vipUntil);
        return o;
    }

    private static JsonObject pushToken(Map<String, String> form) {
        if (Http.isEmpty(form.get("token"))) return status(400, "token missing");
        PUSH_TOKENS.put(form.get("uuid"), form.get("token"));
        return status(200, "OK");
    }

    private static JsonObject disabledFeed() {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", false);
        return o;
    }

    private static JsonObject newContent() {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", "200");
        for (Map.Entry<String, Integer> e : CONTENT.entrySet()) {
            JsonObject badge = new JsonObject();
            badge.addProperty("totalCount", e.getValue());
            badge.addProperty("readCount", 0);
            o.add(e.getKey(), badge);
        }
        return o;
    }

    private static JsonObject addFamilyMember(Map<String, String> form, MemberStore.Member member) {
        if (member == null) return unauthorized();
        String group = INVITES.get(form.get("invite_code"));
        if (group == null) return status(404, "邀請碼無效");
        member.familyGroup = group;
        return status(200, "加入成功");
    }

    /**
     * A term's numbers, drawn on the 25th of the month after the term (numbers picked then and kept).
     * A term not yet drawn answers code 901.
     */
    private static JsonObject prize(String term) {
        JsonObject o = new JsonObject();
        o.addProperty("v", "0.2");
        if (!term.matches("\\d{5}") || Integer.parseInt(term.substring(3)) % 2 != 0
                || Integer.parseInt(term.substring(3)) > 12 || Integer.parseInt(term.substring(3)) < 2) {
            o.addProperty("code", 903);
            o.addProperty("statusCode", 400);
            o.addProperty("msg", "期別格式錯誤");
            return o;
        }
        Calendar draw = Calendar.getInstance();
        draw.clear();
        draw.set(Integer.parseInt(term.substring(0, 3)) + 1911, Integer.parseInt(term.substring(3)), 25);
        if (!PRIZES.containsKey(term) && Calendar.getInstance().before(draw)) {
            o.addProperty("code", 901);
            o.addProperty("statusCode", 200);
            o.addProperty("msg", "尚未開獎");
            return o;
        }
        if (!PRIZES.containsKey(term)) {
            publishPrize(term, digits(8), digits(8), new String[]{digits(8), digits(8), digits(8)}, new String[]{digits(3)});
        }
        JsonObject numbers = PRIZES.get(term);
        for (String key : numbers.keySet()) {
            o.add(key, numbers.get(key));
        }
        o.addProperty("code", 200);
        o.addProperty("statusCode", 200);
        o.addProperty("msg", "查詢成功");
        o.addProperty("invoYm", term);
        return o;
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }
}
