/*
 * Holds the single active theme object in a static field and pushes its colors and drawables onto
 * Android view trees. initTheme reads the saved key and builds the matching theme subclass.
 * applyTheme then walks a view tree recursively and styles each view by its class and its String
 * tag, while applyTextColors does a narrower text-only pass. Methods that read currentTheme
 * without a null check, such as tintButton, getMenuCount and the money and edit text helpers, need
 * initTheme to have run first.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.valneria.App;
import com.lib.valneria.R;

import valneria.utils.BitmapUtils;

public class ThemeManager 
{
	/**
	 * Null until initTheme runs, and replaced rather than changed when it runs again, so views
	 * keep their old colors until applyTheme reaches them.
	 */
	public static BaseTheme currentTheme;
	
	/**
	 * Passes the button's current background to BitmapUtils.tintDrawable with buttonTintColor and
	 * sets the result as the new background.
	 */
	public static void tintButton(Button btn)
	{
		Drawable icon = btn.getBackground();
		btn.setBackground(BitmapUtils.tintDrawable(icon, getCurrentTheme().buttonTintColor));
	}
	// tag_image_icon
	public static void tintImage(ImageView iv)
	{
		// Tints with listTextColor so that icons tagged tag_image_icon match list text.
		Drawable icon = iv.getDrawable();
		iv.setImageDrawable(BitmapUtils.tintDrawable(icon, getCurrentTheme().listTextColor));
	}

	/**
	 * Text-only pass: unlike applyTheme it sets no backgrounds, descends into every ViewGroup
	 * including lists and pagers, and gives every Button buttonTextColor whatever its tag.
	 */
	public static void applyTextColors(View view)
	{
		// Casts without a type check, so a non-String tag throws ClassCastException here, whereas
		// applyTheme treats such tags as absent.
		String tag = view.getTag() == null ? null : (String)view.getTag();
		BaseTheme theme = currentTheme;
		if (theme == null)
			return;

		if (view instanceof ViewGroup)
		{
			final int childCount = ((ViewGroup)view).getChildCount();
			for (int i = 0; i < childCount; ++i)
			{
				View childView = ((ViewGroup)view).getChildAt(i);
				applyTextColors(childView);
			}
		}
		// Button
		else if (view instanceof Button)
		{
			((Button)view).setTextColor(theme.buttonTextColor);
		}
		else if (view instanceof TextView)
		{
			// Button is a TextView subclass, so it is tested first; EditTexts also land here and
			// are colored only by the list tags.
			applyListTextColor(((TextView)view));
		}
		// ImageView
		else if (view instanceof ImageView)
		{
			if (tag == null)
				return;

			if (tag.equals("tag_image_icon"))
			{
				ThemeManager.tintImage((ImageView)view);
			}
		}
	}

	public static void applyTheme(View view)
	{
		// A non-String tag is read as no tag.
		String tag = view.getTag() != null && (view.getTag() instanceof String)
				? (String)view.getTag() : null;
		BaseTheme theme = currentTheme;
		if (theme == null)
			return;

		if (view instanceof ViewGroup)
		{
			// Returns before the tag check, so these containers, their own tags and all their
			// current children are left untouched.
			if (view instanceof ViewPager
					|| view instanceof ListView
					|| view instanceof RecyclerView)
			{
				return;
			}

			// Except tag_no_change, each tag styles the group's own background and the loop below
			// still visits its children; the first five tags ignore case, the rest must match
			// exactly.
			if (tag != null)
			{
				// Main BG Color
				if (tag.equalsIgnoreCase("tag_main_bg"))
				{
					view.setBackgroundColor(currentTheme.mainBgColor);
				}
				// Sub BG Color
				else if (tag.equalsIgnoreCase("tag_sub_bg"))
				{
					view.setBackgroundColor(currentTheme.subBgColor);
				}
				else if (tag.equalsIgnoreCase("tag_navigation_color"))
				{
					view.setBackgroundColor(currentTheme.navigationColor);
				}
				else if (tag.equalsIgnoreCase("tag_home_bottom_bg"))
				{
					view.setBackgroundColor(currentTheme.homeBottomBgColor);
				}
				else if (tag.equalsIgnoreCase("tag_home_navigation"))
				{
					view.setBackgroundColor(currentTheme.homeNavigationColor);
				}
				else if (tag.equals("tag_button_style1"))
				{
					view.setBackgroundResource(currentTheme.buttonStyleRes);
				}
				else if (tag.equals("tag_bottom_bg"))
				{
					view.setBackgroundColor(currentTheme.bottomBgColor);
				}
				else if (tag.equals("tag_edittext_normal"))
				{
					if (currentTheme.isLightTheme)
						view.setBackgroundResource(R.drawable.keypad_edit);
					else
						view.setBackgroundResource(R.drawable.keypad_edit_dark);
				}
				else if (tag.equals("tag_no_change"))
				{
					// Returns before the loop, so tag_no_change leaves the group's whole subtree
					// unstyled.
					return;
				}
			}

			final int childCount = ((ViewGroup)view).getChildCount();
			for (int i = 0; i < childCount; ++i)
			{
				View childView = ((ViewGroup)view).getChildAt(i);
				applyTheme(childView);
			}
		}
		// Button
		else if (view instanceof Button)
		{
			Button btn = ((Button)view);
			// Untagged buttons keep the colors from their layout.
			if (tag == null)
				return;

			if (tag.equalsIgnoreCase("tag_btn_normal"))
			{
				btn.setTextColor(currentTheme.normalTextColor);
			}
			else if (tag.equals("tag_button_image"))
			{
				tintButton(btn);
			}
			else if (tag.equals("tag_btn_gradient1"))
			{
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(currentTheme.buttonGradientBg);
			}
			else if (tag.equals("tag_btn_gradient2"))
			{
				btn.setTextColor(currentTheme.gradientButtonTextColor);
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable; the same drawable instance is set on every button with
				// this tag.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					btn.setBackgroundDrawable(currentTheme.gradientDrawable);
				}
				else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				{
					btn.setBackground(currentTheme.gradientDrawable);
				}
				else
				{
					btn.setBackground(currentTheme.gradientDrawable);
				}
			}
		}
		// EditText
		else if (view instanceof EditText)
		{
			// Checked before the TextView branch because EditText is a TextView subclass.
			EditText edt = (EditText)view;

			// Untagged edit texts get text and hint colors; any tag other than tag_edittext_normal
			// leaves the field unchanged.
			if (tag == null)
			{
				edt.setTextColor(theme.normalTextColor);
				edt.setHintTextColor(currentTheme.hintTextColor);
			}
			else
			{
				if (tag.equals("tag_edittext_normal"))
				{
					edt.setTextColor(currentTheme.normalTextColor);
					edt.setHintTextColor(currentTheme.hintTextColor);

					if (currentTheme.isLightTheme)
						edt.setBackgroundResource(R.drawable.keypad_edit);
					else
						edt.setBackgroundResource(R.drawable.keypad_edit_dark);
				}
			}
		}
		// TextView
		else if (view instanceof TextView)
		{
			TextView tv = (TextView)view;
			// Untagged text views get normalTextColor; a tag matching none of the cases below
			// leaves the view as laid out.
			if (tag == null)
			{
				tv.setTextColor(theme.normalTextColor);
			}
			else
			{
				if (tag.equals("tag_navigation_tint"))
				{
					tv.setTextColor(currentTheme.navigationTintColor);
				}
				else if (tag.equalsIgnoreCase("tag_money_out"))
				{
					tv.setTextColor(currentTheme.moneyOutColor);
				}
				else if (tag.equalsIgnoreCase("tag_money_in"))
				{
					tv.setTextColor(currentTheme.moneyInColor);
				}
				else if (tag.equalsIgnoreCase("tag_list_main"))
				{
					tv.setTextColor(currentTheme.listTextColor);
				}
				else if (tag.equalsIgnoreCase("tag_list_hint"))
				{
					tv.setTextColor(currentTheme.hintTextColor);
				}
				else if (tag.equals("tag_focus_text"))
				{
					tv.setTextColor(currentTheme.focusTextColor);
				}
				else if (tag.equals("tag_home_top_group_color"))
				{
					tv.setTextColor(currentTheme.homeTopGroupColor);
				}
			}
		}
		// ImageView
		else if (view instanceof ImageView)
		{
			if (tag == null)
				return;

			if (tag.equals("tag_image_icon"))
			{
				ThemeManager.tintImage((ImageView)view);
			}
			else if (tag.equals("tag_image_focus_icon"))
			{
				// Focus icons take gradientButtonTextColor, for example the orange highlight in
				// LightTheme.
				ImageView imv = (ImageView)view;
				imv.setImageDrawable(BitmapUtils.tintDrawable(imv.getDrawable(),
						getCurrentTheme().gradientButtonTextColor));
			}
		}
		else
		{
			if (tag == null)
				return;

			// Any other view type, such as a plain divider View, reacts only to tag_line_color.
			if (tag.equals("tag_line_color"))
			{
				view.setBackgroundColor(currentTheme.lineColor);
			}
		}
	}
	
	/**
	 * Gives 5 for themes with isLightTheme true, DarkGreyTheme included through LightTheme, and 4
	 * for DarkNavyTheme.
	 */
	public static int getMenuCount()
	{
		if (currentTheme.isLightTheme)
			return 5;
		return 4;
	}
	
	public static BaseTheme getCurrentTheme()
	{
		return currentTheme;
	}
	
	/**
	 * Returns true while no theme is set, so callers before initTheme see the light defaults.
	 */
	public static boolean isLightTheme()
	{
		if (currentTheme != null)
		{
			return currentTheme.isLightTheme;
		}
		return true;
	}

	public static void applyMoneyInColor(TextView view)
	{
		view.setTextColor(currentTheme.moneyInColor);
	}
	
	public static void applyMoneyOutColor(TextView view)
	{
		view.setTextColor(currentTheme.moneyOutColor);
	}
	
	/**
	 * Sets normal text, hint and keypad background whatever the view's tag.
	 */
	public static void applyEditTextStyle(EditText view)
	{
		view.setTextColor(currentTheme.normalTextColor);
		view.setHintTextColor(currentTheme.hintTextColor);
		if (currentTheme.isLightTheme)
			view.setBackgroundResource(R.drawable.keypad_edit);
		else
			view.setBackgroundResource(R.drawable.keypad_edit_dark);
		
		// Pixel values, applied after the background because a background drawable with its own
		// padding can replace the view's padding.
		view.setPadding(30, 20, 30, 20);
	}
	
	public static void applyListTextColor(TextView view)
	{
		// Same unchecked cast as in applyTextColors: a non-String tag throws ClassCastException.
		String tag = (String)view.getTag();
		if (tag == null)
			return;

		BaseTheme currentTheme = ThemeManager.currentTheme;
		if (currentTheme == null)
			return;

		// Main Text color
		if (tag.equalsIgnoreCase("tag_list_main"))
		{
			view.setTextColor(currentTheme.listTextColor);
		}
		// Hint text color
		else if (tag.equalsIgnoreCase("tag_list_hint"))
		{
			view.setTextColor(currentTheme.hintTextColor);
		}
		// Money out color
		else if (tag.equalsIgnoreCase("tag_money_out"))
		{
			view.setTextColor(currentTheme.moneyOutColor);
		}
		// Money in color
		else if (tag.equalsIgnoreCase("tag_money_in"))
		{
			view.setTextColor(currentTheme.moneyInColor);
		}
	}
	
	/**
	 * Reads the String preference keyBG, defaulting to "0", and maps "0" to "6" onto LightTheme,
	 * DarkNavyTheme, TiffanyTheme, GreenTheme, DarkGreyTheme, PinkTheme and OceanBlueTheme, with
	 * anything else also giving LightTheme. For example, "4" builds DarkGreyTheme, which still
	 * counts as light.
	 */
	public static void initTheme()
	{
		App app = App.getInstance();
		
		String keyBG = PreferenceManager.getDefaultSharedPreferences(app)
					.getString("keyBG", "0");
		
		if (keyBG.equalsIgnoreCase("0"))
		{
			currentTheme = new LightTheme(app);
		}
		else if (keyBG.equalsIgnoreCase("1"))
		{
			currentTheme = new DarkNavyTheme(app);
		}
		else if (keyBG.equalsIgnoreCase("2"))
		{
			currentTheme = new TiffanyTheme(app);
		}
		else if (keyBG.equalsIgnoreCase("3"))
		{
			currentTheme = new GreenTheme(app);
		}
		else if (keyBG.equalsIgnoreCase("4"))
		{
			currentTheme = new DarkGreyTheme(app);
		}
		else if (keyBG.equalsIgnoreCase("5"))
		{
			currentTheme = new PinkTheme(app);
		}
		else if (keyBG.equalsIgnoreCase("6"))
		{
			currentTheme = new OceanBlueTheme(app);
		}
		else
		{
			currentTheme = new LightTheme(app);
		}
	}
}
