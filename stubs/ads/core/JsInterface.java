// Stand-in for a JavaScript interface of the ad web view of the Google Mobile Ads SDK
// (play-services-ads, not on Maven Central), under the name the bundled SDK copies give it
// (ads.core.JsInterface): only the type they name.
package ads.core;

public interface JsInterface {
}
