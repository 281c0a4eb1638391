// Stand-in for the update-check server (host updates.example), which cannot be reached here:
// POST /update/chkupdate.asp with the form UpdateChecker sends (AID, DATA, VER, SER, BG, LANG, EX, RNO,
// PRODID). It answers from its own store, in the server's plain-text protocol:
// "#ERROR#,<urlenc>" for the ex edition (it issues no product key), "#UPDATE#,<msg>,<url>" when a
// newer version is published, then a queued "#MSGBOX#,<urlenc>,<url>", "#TOAST#,<urlenc>" or "#ERROR#,<urlenc>",
// else "#OK#".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public final class UpdateHost implements HttpHandler {
    public static final String HOST = "updates.example";

    private static String latestVersion = "";
    private static String updateMessage = "";
    private static String updateUrl = "";
    private static final Deque<String[]> NOTICES = new ArrayDeque<>();
    private static final List<Map<String, String>> REQUESTS = new ArrayList<>();

    /** Publishes a version: clients with a lower VER are told to update (msg must not hold a comma). */
    public static synchronized void publish(String version, String message, String url) {
        latestVersion = version;
        updateMessage = message;
        updateUrl = url;
    }

    /** Queues a one-time message box (with a link) for the next client that checks. */
    public static synchronized void queueMessageBox(String message, String url) {
        NOTICES.add(new String[]{"#MSGBOX#", message, url});
    }

    /** Queues a one-time toast for the next client that checks. */
    public static synchronized void queueToast(String message) {
        NOTICES.add(new String[]{"#TOAST#", message, null});
    }

    /** Queues a one-time error notice for the next client that checks (e.g. this device is barred). */
    public static synchronized void queueError(String message) {
        NOTICES.add(new String[]{"#ERROR#", message, null});
    }

    /** The forms received so far (newest last). */
    public static synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(REQUESTS);
    }

    public static synchronized void reset() {
        latestVersion = "";
        updateMessage = "";
        updateUrl = "";
        NOTICES.clear();
        REQUESTS.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !StandInServer.pathOf(ex).equals("/update/chkupdate.asp")) {
            StandInServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> form = Http.form(ex);
        StandInServer.send(ex, 200, "text/plain", answer(form));
    }

    private static synchronized String answer(Map<String, String> form) {
        REQUESTS.add(form);
        String edition = form.getOrDefault("EX", "");
        String prodId = form.getOrDefault("PRODID", "");
        String key = prodId.startsWith(edition) ? prodId.substring(edition.length()) : prodId;
        if (edition.equals("EX")) {
            return "#ERROR#," + enc(key.isEmpty() ? "請輸入產品序號" : "產品序號無效：" + key);
        }
        if (!latestVersion.isEmpty() && compareVersions(form.getOrDefault("VER", ""), latestVersion) < 0) {
            return "#UPDATE#," + updateMessage + "," + updateUrl;
        }
        String[] notice = NOTICES.poll();
        if (notice != null) {
            return notice[0] + "," + enc(notice[1]) + (notice[2] == null ? "" : "," + notice[2]);
        }
        return "#OK#";
    }

    /** Compares dotted version numbers part by part (missing or non-numeric parts count as 0). */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? num(pa[i]) : 0, y = i < pb.length ? num(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
