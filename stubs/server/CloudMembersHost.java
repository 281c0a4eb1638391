// Stand-in for the cloud members API (host cloud.finapp.example), which cannot be reached here:
// e-mail accounts register (POST /api/members) and log in (POST /api/members/login) on MemberStore.
// Register errors answer {"message":...}, login errors {"error":{"message":...}}, as the app reads them.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public final class CloudMembersHost implements HttpHandler {
    public static final String HOST = "cloud.finapp.example";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = StandInServer.pathOf(ex);
        if (!"POST".equals(ex.getRequestMethod())) {
            StandInServer.send(ex, 405, "text/plain", "method not allowed");
        } else if (path.equals("/api/members")) {
            Map<String, String> form = Http.form(ex);
            String error = MemberStore.register(form.get("email"), form.get("password"));
            JsonObject body = new JsonObject();
            if (error != null) {
                body.addProperty("message", error);
                Http.json(ex, 422, body);
            } else {
                MemberStore.Member m = MemberStore.byEmail(form.get("email"));
                body.addProperty("id", m.userId);
                body.addProperty("email", m.email);
                Http.json(ex, 200, body);
            }
        } else if (path.equals("/api/members/login")) {
            login(ex);
        } else {
            StandInServer.send(ex, 404, "text/plain", "not found");
        }
    }

    /** POST members/login with form email, password: {"id": access token, "userId": id}. */
    static void login(HttpExchange ex) throws IOException {
        Map<String, String> form = Http.form(ex);
        String token = MemberStore.login(form.get("email"), form.get("password"));
        JsonObject body = new JsonObject();
        if (token == null) {
            JsonObject error = new JsonObject();
            error.addProperty("statusCode", 401);
            error.addProperty("message", "login failed");
            body.add("error", error);
            Http.json(ex, 401, body);
        } else {
            body.addProperty("id", token);
            body.addProperty("userId", MemberStore.byToken(token).userId);
            Http.json(ex, 200, body);
        }
    }
}
