// Stand-in for the lazy provider type Firebase components hand to Firebase Performance
// (providers.ProviderWrapper, not on Maven Central). Performance monitoring is not rebuilt here.
package providers;

public class ProviderWrapper<T> {
}
