// Stand-in for config.SdkConfig of the HamiApps ad SDK (not published): its debug switch, off.
package config;

public final class SdkConfig {
    public static final boolean DEBUG = false;

    private SdkConfig() {
    }
}
