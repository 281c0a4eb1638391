// Stand-in for the ad client factory of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.core.AdComponentFactory): only the
// type they name.
package ads.core;

public interface AdComponentFactory {
}
