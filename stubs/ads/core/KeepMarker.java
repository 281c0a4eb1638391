// Stand-in for a keep annotation of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.core.KeepMarker).
package ads.core;

public @interface KeepMarker {
}
