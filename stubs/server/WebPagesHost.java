// Stand-in for the web sites the app shows in its web views (finance portal, pay centre, family book,
// points store, FAQ and policy pages) and the article feed of NewsActivity (GET www.ledger.example/a/today),
// which cannot be reached here. One handler serves all these hosts from its own stores of articles (with
// their pages and plain placeholder pictures), bills and family invites; links inside the pages lead to
// this server, so the app's URL rules (which compare against app.settings.Servers.url(...)) see them as it
// would see the real sites.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.settings.Servers;

public final class WebPagesHost implements HttpHandler {
    public static final String[] HOSTS = {"www.money.com.tw", "www.ledger-app.example", "www.ledger.example",
            "www.points-portal.example", "www.billing.example", "www.portal.example", "www.vendor.example",
            "www.moneynet.com.tw", "www.ledger-portal.example", "portal.example"};

    private static final List<String[]> ARTICLES = new ArrayList<>();
    private static final List<String[]> BILLS = new ArrayList<>();
    private static final Map<String, String> INVITE_CODES = new HashMap<>();
    private static final List<String[]> FAQS = new ArrayList<>();

    static {
        article("月底前該檢查的三筆支出", "https://www.ledger.example/img/a1.png", "https://www.ledger.example/post/a1", "2026/01/05");
        article("記帳一個月，我發現了什麼", "https://www.ledger.example/img/a2.png", "https://www.ledger.example/post/a2", "2026/01/03");
        bill("台電電費", "1280", "生活繳費", "電費");
        bill("自來水費", "356", "生活繳費", "水費");
        faq("如何新增一筆支出？", "在首頁點＋，輸入金額與類別後儲存。");
        faq("如何備份帳本？", "在選單的資料庫中選擇雲端備份。");
    }

    public static synchronized void article(String title, String img, String link, String pubDate) {
        ARTICLES.add(new String[]{title, img, link, pubDate});
    }

    public static synchronized void bill(String name, String amount, String level1, String level2) {
        BILLS.add(new String[]{name, amount, level1, level2});
    }

    public static synchronized void faq(String question, String answer) {
        FAQS.add(new String[]{question, answer});
    }

    public static synchronized void register() {
        WebPagesHost handler = new WebPagesHost();
        for (String host : HOSTS) {
            StandInServer.register(host, handler);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String full = ex.getRequestURI().getPath();
        String host = full.substring(1).split("/", 2)[0];
        String path = StandInServer.pathOf(ex);
        if (host.equals("www.ledger.example") && path.equals("/a/today")) {
            StandInServer.send(ex, 200, "application/json", today());
            return;
        }
        if (path.startsWith("/img/")) {
            Http.bytes(ex, 200, "image/png", image(path));
            return;
        }
        StandInServer.send(ex, 200, "text/html", page(host, path, Http.query(ex), Http.bearer(ex, "X-Money")));
    }

    /** {"contents":"<JSON array as a string>"}, items {title,img,link,pubDate}, newest first. */
    private static synchronized String today() {
        JsonArray items = new JsonArray();
        for (String[] a : ARTICLES) {
            JsonObject o = new JsonObject();
            o.addProperty("title", a[0]);
            o.addProperty("img", Servers.url(a[1]));
            o.addProperty("link", Servers.url(a[2]));
            o.addProperty("pubDate", a[3]);
            items.add(o);
        }
        JsonObject body = new JsonObject();
        body.addProperty("contents", items.toString());
        return body.toString();
    }

    private static synchronized String page(String host, String path, Map<String, String> query, String token) {
        StringBuilder body = new StringBuilder();
        String title;
        if (path.startsWith("/portal")) {
            title = "理財區";
            body.append(link("/" + host + "/invoice/mall", "點數商城")).append(link("/" + host + "/pay", "繳費中心"));
            for (String[] a : ARTICLES) {
                body.append(link(Servers.url(a[2]), a[0]));
            }
        } else if (path.equals("/pay")) {
            title = "繳費中心";
            for (String[] b : BILLS) {
                body.append(link("/www.money.com.tw/pay/result?Amount=" + enc(b[1]) + "&cate_level1=" + enc(b[2])
                        + "&cate_level2=" + enc(b[3]) + "&name=" + enc(b[0]), b[0] + " " + b[1] + " 元"));
            }
        } else if (path.equals("/pay/result")) {
            title = "繳費完成";
            body.append("<p>").append(esc(query.getOrDefault("name", ""))).append(" ").append(esc(query.getOrDefault("Amount", ""))).append(" 元</p>");
        } else if (path.startsWith("/family-book")) {
            title = "共享帳本";
            String member = token == null || token.isEmpty() ? "guest" : token;
            String code = INVITE_CODES.computeIfAbsent(member, k -> String.format("%06d", (k.hashCode() & 0x7fffffff) % 1000000));
            body.append(link("/" + host + "/valneria-family/UpdateAccount", "更新帳本"))
                    .append(link("/" + host + "/valneria-family/ShareMember?name=" + enc("家人") + "&code=" + code, "邀請成員"));
        } else if (path.matches("/faqs/[^/]+/\\d+") && Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) < FAQS.size()) {
            String[] qa = FAQS.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
            title = qa[0];
            body.append("<p>").append(esc(qa[1])).append("</p>");
        } else if (path.startsWith("/faqs/")) {
            title = "常見問題";
            for (int i = 0; i < FAQS.size(); i++) {
                body.append(link("/" + host + path + "/" + i, FAQS.get(i)[0]));
            }
        } else if (path.startsWith("/invoice/mall")) {
            title = "點數商城";
            body.append(link("/" + host + "/invoice/bouns-list", "成就任務")).append(link("/" + host + "/invoice/success", "兌換"));
        } else if (path.startsWith("/invoice/bouns-log")) {
            title = "點數紀錄";
        } else if (article(host + path) != null) {
            String[] a = article(host + path);
            title = a[0];
            body.append("<p>").append(esc(a[3])).append("</p><img src=\"").append(esc(Servers.url(a[1]))).append("\">");
        } else if (path.startsWith("/post/family")) {
            title = "共享帳本說明";
            body.append("<p>共享帳本讓家人一起記帳；資料只在成員之間共享。</p>");
        } else if (path.startsWith("/copyright")) {
            title = "隱私權政策與使用條款";
            body.append("<p>本服務僅為提供功能而使用您的資料。</p>");
        } else {
            title = host + path;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** The article whose link is https://<hostAndPath>, or null. */
    private static synchronized String[] article(String hostAndPath) {
        for (String[] a : ARTICLES) {
            if (a[2].equals("https://" + hostAndPath)) {
                return a;
            }
        }
        return null;
    }

    /** A plain placeholder picture: one solid square, its colour taken from the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
