// Stand-in for the HamiPass licence server (host hamifans.renvifen.net), a licence service that is not
// rebuilt: POST /HamiPass/AuthCS (serviceId, appId, os, device) is checked and always refused, with the
// XML the app reads: <response><result>fail</result><errorcode>NN</errorcode><message>..</message></response>.
// 12 = a field is missing, 13 = unknown service, 14 = unknown app, 1 = no subscription for the device.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HamiPassHost implements HttpHandler {
    public static final String HOST = "hamifans.renvifen.net";

    private static final List<Map<String, String>> REQUESTS = new ArrayList<>();

    /** The forms received so far (newest last). */
    public static synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(REQUESTS);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !StandInServer.pathOf(ex).equals("/HamiPass/AuthCS")) {
            StandInServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> form = Http.form(ex);
        synchronized (HamiPassHost.class) {
            REQUESTS.add(form);
        }
        int code;
        String message;
        if (Http.isEmpty(form.get("serviceId")) || Http.isEmpty(form.get("appId")) || Http.isEmpty(form.get("device"))) {
            code = 12;
            message = "missing field";
        } else if (!knownService(form.get("serviceId"))) {
            code = 13;
            message = "unknown service " + form.get("serviceId");
        } else if (!knownApp(form.get("appId"))) {
            code = 14;
            message = "unknown app " + form.get("appId");
        } else {
            code = 1;
            message = "no subscription for " + form.get("device");
        }
        StandInServer.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result>fail</result><errorcode>"
                + String.format("%03d", code) + "</errorcode><message>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</message></response>");
    }

    /** No service or app is registered with this stand-in, so no licence is ever granted. */
    private static boolean knownService(String serviceId) {
        return false;
    }

    private static boolean knownApp(String appId) {
        return false;
    }
}
