// Stand-in for the default ad client factory of the Google Mobile Ads SDK (play-services-ads, not
// on Maven Central), under the name the bundled SDK copies give it (ads.core.ResponseFactory).
package ads.core;

public class ResponseFactory implements AdComponentFactory {
}
