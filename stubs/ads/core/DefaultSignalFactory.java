// Stand-in for the default signals factory of the Google Mobile Ads SDK (play-services-ads, not on
// Maven Central), under the name the bundled SDK copies give it (ads.core.DefaultSignalFactory).
package ads.core;

public class DefaultSignalFactory implements SignalFactory {
}
