/*
 * Describes an ad slot size in dp, with fixed presets, and converts it to screen pixels using the
 * display density. A width of MATCH_PARENT marks a full-width slot: its pixel width is the whole
 * screen, and its height is chosen from the screen height in dp. Two sizes are equal when width
 * and height match, whatever their flags. getKey maps the four standard presets to short string
 * codes.
 */
package com.ixvinix.pt.adp.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public class AdSize {
	
	public static final AdSize SMART_BANNER 	= new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
	public static final AdSize BANNER 			= new AdSize(320, 50,false);
	public static final AdSize MEDIUM_RECTANGLE	= new AdSize(300, 250,false);
	public static final AdSize FULL_BANNER 		= new AdSize(468, 60,false);
	public static final AdSize LEADERBOARD 		= new AdSize(728, 90,false);
	public static final AdSize WIDE_SKYSCRAPER 	= new AdSize(160, 600,false);

	
	public final int height;
	public final int width;
	public boolean autoHeight;
	public boolean fullWidth;
	
	public AdSize(int width, int height){
		this(width,height,false);
	}
	
	public AdSize(int width, int height, boolean fullWidth){
		this.width	= width;
		this.height	= height;
		// Both flags come only from the sentinels: fullWidth when width is MATCH_PARENT or
		// FILL_PARENT, autoHeight when height is WRAP_CONTENT.
		this.fullWidth = (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.FILL_PARENT);
		this.autoHeight = height == ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	public int getHeight() {
		return height;
	}
	/**
	 * Fixed sizes scale dp by density, so BANNER at density 2.0 gives 100 px. For full width, a
	 * 1920 px tall screen at density 3.0 is 640 dp, which picks 50 dp and returns 150 px.
	 */
	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float scale;
		int finalHeight =0;
		if(width != ViewGroup.LayoutParams.MATCH_PARENT)
		{
			scale 	= metrics.density;
			finalHeight	= (int) (height * scale);
		}
		else
		{
			// full-width ad: height depends on the screen height in dp
			scale 	= metrics.density;
			int screenHeight = (int) (metrics.heightPixels / scale);
			int adHeight = 50;
		    if (screenHeight <= 400) {
		    	adHeight 	= 32;
		    }else if (screenHeight <= 720) {
		    	adHeight 	= 50;
		    }else{
		    	adHeight 	= 90;
		    }
			finalHeight	= (int) (adHeight * scale);
		}
		return finalHeight;
	}
	
	/**
	 * Any size matching none of the four presets, such as WIDE_SKYSCRAPER or SMART_BANNER, falls
	 * back to "0", the same code as BANNER.
	 */
	public String getKey(){
		String key = "0";
		if(this.width == BANNER.getWidth()	&& this.height == BANNER.getHeight()){			key = "0";
		}else if(this.width == MEDIUM_RECTANGLE.getWidth()	&& this.height == MEDIUM_RECTANGLE.getHeight()){	key = "1";
		}else if(this.width == FULL_BANNER.getWidth()		&& this.height == FULL_BANNER.getHeight()){		key = "2";
		}else if(this.width == LEADERBOARD.getWidth()		&& this.height == LEADERBOARD.getHeight()){		key = "3";
		}
		return key;
	}

	public int getWidth() {
		return width;
	}
	public int getWidthInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float scale;
		int finalWidth = 0;
		if(width != ViewGroup.LayoutParams.MATCH_PARENT){
			scale 	= metrics.density;
			finalWidth	= (int) (width * scale);
		}else{
			// Full-width slots take the raw screen width in pixels with no density scaling.
			finalWidth = metrics.widthPixels;
		}
		return finalWidth;
	}
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof AdSize)) {
			return false;
		}
		AdSize adSize = (AdSize) object;
	    return this.width == adSize.width && this.height == adSize.height;
	}
	@Override
	public int hashCode() {
		return 31 * width + height;
	}
	public boolean isAutoHeight(){
		return this.autoHeight;
	}
	public boolean isFullWidth(){
		return this.fullWidth;
	}
	@Override  
	public String toString() {
	    // Gives "smart_banner" only when both flags are set; otherwise a form like "320x50".
	    return (isFullWidth() && isAutoHeight()) ? "smart_banner" : new StringBuilder().append(getWidth()).append("x").append(getHeight()).toString();	    
	}
}
