// Stand-in for an ad request item of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.core.AdRequestItem): only the type
// they name.
package ads.core;

public class AdRequestItem {
}
