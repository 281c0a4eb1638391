// Stand-in for a callback interface of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.base.Callback): only the type they
// name.
package ads.base;

public interface Callback {
}
