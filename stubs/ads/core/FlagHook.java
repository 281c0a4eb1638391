// Stand-in for the flag hook of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.core.FlagHook): only the type they
// name.
package ads.core;

public interface FlagHook {
}
