package app.settings;

/**
 * The one setting for the servers the app talks to: the system property {@code valneria.server}
 * (for example {@code http://127.0.0.1:8123}). When it is set, every URL the code names is sent to that
 * server as {@code <server>/<host>/<path>}; when it is not, the URL stays as the code names it.
 */
public final class Servers {
    public static final String PROPERTY = "valneria.server";

    private Servers() {
    }

    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        int scheme = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || scheme < 0) {
            return url;
        }
        return server + "/" + url.substring(scheme + 3);
    }
}
