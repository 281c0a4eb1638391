package com.ixvinix.pt.adp.view;

/**
 * Interface definition of a callback to be invoked when an {@link AdView}
 * receives or loads an ad.</br>
 */

public interface AdListener {
	public void onAdLoaded(AdView adView);
	public void onAdClosed(AdView adView);
	public void onAdClicked(AdView adView);
	public void onAdExpanded(AdView adView);
	/**
	 * A failure delivers a TWMAdRequest error code instead of a loaded ad.
	 */
	public void onAdFailedToLoad(AdView adView, TWMAdRequest.ErrorCode code);
	
}
