/*
 * Banner listener adding ready, impression and leave-app callbacks.
 */
package com.ixvinix.pt.adp.view;

public abstract interface BannerAdListener extends AdListener{
	public void onAdReady();
	public void onAdImpression();
	public void onAdLeftApplication();
	
}
