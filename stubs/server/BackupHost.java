// Stand-in for the legacy cloud backup server (host api.example), which cannot be reached here:
// POST /api/members/login (MemberStore), POST /api/db/android/upload (multipart part "myfile", the
// database file) and GET /api/db/android/download (the member's last upload), both with
// "X-Money: Bearer <token>"; plus the page shown after a backup (host www.cloud-backup.example,
// GET /cwcloud_backup?id=&token=). Backups are kept in memory, the last one per member.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class BackupHost implements HttpHandler {
    public static final String HOST = "api.example";
    public static final String PAGE_HOST = "www.cloud-backup.example";

    public static final class Backup {
        public final String fileName;
        public final byte[] data;
        public final String memberType;
        public final long time;

        Backup(String fileName, byte[] data, String memberType) {
            this.fileName = fileName;
            this.data = data;
            this.memberType = memberType;
            this.time = System.currentTimeMillis();
        }
    }

    private static final Map<String, Backup> BACKUPS = new HashMap<>();

    public static synchronized Backup lastBackup(String userId) {
        return BACKUPS.get(userId);
    }

    public static synchronized void reset() {
        BACKUPS.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = StandInServer.pathOf(ex);
        String method = ex.getRequestMethod();
        if (path.equals("/api/members/login") && method.equals("POST")) {
            CloudMembersHost.login(ex);
            return;
        }
        if (!path.equals("/api/db/android/upload") && !path.equals("/api/db/android/download")) {
            StandInServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        MemberStore.Member member = MemberStore.byToken(Http.bearer(ex, "X-Money"));
        if (member == null) {
            error(ex, 401, "Authorization Required");
        } else if (path.endsWith("/upload") && method.equals("POST")) {
            upload(ex, member);
        } else if (path.endsWith("/download") && method.equals("GET")) {
            Backup backup;
            synchronized (BackupHost.class) {
                backup = BACKUPS.get(member.userId);
            }
            if (backup == null) {
                error(ex, 404, "no backup");
            } else {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + backup.fileName + "\"");
                Http.bytes(ex, 200, "application/octet-stream", backup.data);
            }
        } else {
            StandInServer.send(ex, 405, "text/plain", "method not allowed");
        }
    }

    private static void upload(HttpExchange ex, MemberStore.Member member) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            error(ex, 400, "multipart/form-data expected");
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String[] name = new String[1];
        byte[] file = filePart(Http.body(ex), boundary, "myfile", name);
        if (file == null) {
            error(ex, 400, "part myfile missing");
            return;
        }
        String memberType = Http.query(ex).get("member_type");
        synchronized (BackupHost.class) {
            BACKUPS.put(member.userId, new Backup(name[0], file, memberType));
        }
        JsonObject body = new JsonObject();
        body.addProperty("result", "ok");
        body.addProperty("filename", name[0]);
        body.addProperty("size", file.length);
        Http.json(ex, 200, body);
    }

    /** The content of the form part with that name (its file name in name[0]), or null. */
    static byte[] filePart(byte[] body, String boundary, String partName, String[] name) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                return null;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + partName + "\"")) {
                int f = headers.indexOf("filename=\"");
                name[0] = f < 0 ? partName : headers.substring(f + 10, headers.indexOf('"', f + 10));
                return Arrays.copyOfRange(body, headerEnd + 4, next);
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        Http.json(ex, status, body);
    }

    /** The page the app shows after a backup: the member's last backup. */
    public static final class Page implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            if (!StandInServer.pathOf(ex).equals("/cwcloud_backup")) {
                StandInServer.send(ex, 404, "text/plain", "not found");
                return;
            }
            Map<String, String> q = Http.query(ex);
            MemberStore.Member member = MemberStore.byToken(q.get("token"));
            if (member == null || !member.userId.equals(q.get("id"))) {
                StandInServer.send(ex, 401, "text/html", "<html><body>請重新登入</body></html>");
                return;
            }
            Backup backup = lastBackup(member.userId);
            String text = backup == null ? "尚無備份"
                    : "最近備份：" + backup.fileName + "<br>" + backup.data.length + " bytes<br>"
                    + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(backup.time));
            StandInServer.send(ex, 200, "text/html", "<html><body><h3>" + member.email + "</h3>" + text + "</body></html>");
        }
    }
}
