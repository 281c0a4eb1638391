// Stand-in for an ad response of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.core.Response2): only the type they
// name.
package ads.core;

public class Response2 {
}
