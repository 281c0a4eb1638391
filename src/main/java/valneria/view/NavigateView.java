/*
 * Builds an overlay that shows either a sequence of guide images or a single update notice, and
 * adds it to a given container on construction. shouldShowGuide decides from stored preferences
 * whether an overlay is needed and records that it has been shown. Each tap on a guide advances to
 * the next image and hides the overlay after the last one. A tap on the update notice hides it at
 * once and calls the CompleteListener.
 */
package valneria.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.PrefUtils;

public class NavigateView implements View.OnClickListener {

	public static enum NavigateMode {
		HOME, EXPENSE, UPDATE
	}

	public static interface CompleteListener {
		void onComplete();
	}

	public NavigateMode mode = NavigateMode.HOME;
	public ViewGroup container;
	/**
	 * Each guide mode has a default image set and an En set; createGuideView picks one by language
	 * code.
	 */
	public final int[] homeImages = new int[] { R.drawable.guide_home_1, R.drawable.guide_home_2 };
	public final int[] expenseImages = new int[] { R.drawable.guide_expense_1 };
	public final int[] homeImagesEn = new int[] { R.drawable.guide_home_en_1, R.drawable.guide_home_en_2 };
	public final int[] expenseImagesEn = new int[] { R.drawable.guide_expense_en_1 };
	public int[] currentImages = null;
	/**
	 * Index into currentImages of the picture on screen; onClick advances it.
	 */
	public int imageIndex = 0;
	public CompleteListener completeListener = null;
	
	public NavigateView(Context context, ViewGroup superContainer, NavigateMode mode) {
		// mode is set first because createGuideView switches on it to choose the images.
		this.mode = mode;
		switch (mode) {
		case HOME:
		case EXPENSE:
			createGuideView(context);
			superContainer.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			break;
		case UPDATE:
			createUpdateView(context);
			superContainer.addView(container);
			break;
		}
	}
	
	/**
	 * For HOME and EXPENSE the first call finds the default true and stores false, so later calls
	 * return false.
	 */
	public static boolean shouldShowGuide(Context context, NavigateMode mode) {
		switch (mode) {
		case HOME:
			boolean home = PrefUtils.getBoolean(context, "KEY_HOME_NAVIGATION", true);
			if (home) {
				PrefUtils.putBoolean(context, "KEY_HOME_NAVIGATION", Boolean.FALSE);
			}
			return home;
		case EXPENSE:
			boolean expense = PrefUtils.getBoolean(context, "KEY_EXPENSE_NAVIGATION", true);
			if (expense) {
				PrefUtils.putBoolean(context, "KEY_EXPENSE_NAVIGATION", Boolean.FALSE);
			}
			return expense;
		case UPDATE:
			String version = PrefUtils.getString(context, "KEY_UPDATE_NAVIGATION", "");
			// The update notice shows when the stored marker is empty or differs from "2.9", and
			// the marker is then stored. When it matches, control falls through to default and
			// returns false.
			if (PrefUtils.isEmpty(version) || !version.equalsIgnoreCase("2.9")) {
				PrefUtils.putString(context, "KEY_UPDATE_NAVIGATION", "2.9");
				return true;
			}
		default:
			return false;
		}
	}
	
	public final View createUpdateView(Context context) {
		container = (ViewGroup) View.inflate(context, R.layout.view_navigation_update, null);
		container.setOnClickListener(this);
		return container;
	}
	
	public final View createGuideView(Context context) {
		container = (ViewGroup) View.inflate(context, R.layout.view_navigation, null);
		ImageView image = (ImageView) container.findViewById(R.id.image);
		switch (mode) {
		case HOME:
			String code = main.languageCode;
			// A null code, or one containing "zh", uses the default set; any other code uses the
			// En set.
			currentImages = (code != null && code.indexOf("zh") < 0) ? homeImagesEn : homeImages;
			break;
		case EXPENSE:
			code = main.languageCode;
			currentImages = (code != null && code.indexOf("zh") < 0) ? expenseImagesEn : expenseImages;
			break;
		}
		image.setImageResource(currentImages[imageIndex]);
		container.setOnClickListener(this);
		return container;
	}

	@Override
	public void onClick(View v) {
		// The index advances before the checks. HOME has two images, so the first tap shows image
		// 1, and the second tap reaches 2 and hides the overlay. Only UPDATE calls the
		// CompleteListener.
		++imageIndex;
		if (mode == NavigateMode.UPDATE) {
			container.setVisibility(View.GONE);
			container.removeAllViews();
			if (completeListener != null) {
				completeListener.onComplete();
			}
		} else {
			if (imageIndex < currentImages.length) {
				ImageView image = (ImageView) container.findViewById(R.id.image);
				image.setImageResource(currentImages[imageIndex]);
			} else {
				// The container is hidden and emptied but stays in its parent.
				container.setVisibility(View.GONE);
				container.removeAllViews();
			}
		}
	}
}
