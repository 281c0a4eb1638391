// Stand-in for config.AdConfig of the HamiApps ad SDK (not published): its debug and error-log
// switches, off.
package config;

public final class AdConfig {
    public static final boolean DEBUG = false;
    public static final boolean LOG_ERRORS = false;

    private AdConfig() {
    }
}
