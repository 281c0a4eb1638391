// Stand-in for the ad web view's WebViewClient wrapper of the Google Mobile Ads SDK
// (play-services-ads, not on Maven Central), under the name the bundled SDK copies give it
// (ads.core.WebViewClientWrapper): only the type they name.
package ads.core;

public class WebViewClientWrapper {
}
