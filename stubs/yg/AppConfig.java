// Stand-in for yg.AppConfig of the HamiApps ad SDK (not published): its debug and error-log
// switches, off, and the SDK version sent with each ad request.
package yg;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final boolean ERROR_LOG = false;
    public static final String VERSION = "1.0";

    private AppConfig() {
    }
}
