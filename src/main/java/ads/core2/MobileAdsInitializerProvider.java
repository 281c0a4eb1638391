/*
 * Returns the existing initializer singleton, or null, without creating it.
 */
package ads.core2;

import ads.core.Keep2;

@Keep2
public class MobileAdsInitializerProvider {

    public MobileAdsInitializer getMobileAds() {
        return MobileAdsInitializer.peekInstance();
    }

}
