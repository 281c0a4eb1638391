/*
 * Maps a theme index, stored in the default shared preferences under "keyBG", to drawable and
 * colour resource ids for each themed UI element. The constructor reads the index once into
 * bgIndex, so a later change to the preference is seen only by a new instance or by setting
 * bgIndex directly. getBgResource switches on the element kind and compares bgIndex as a string,
 * while getBgIndex parses the same value to an int and falls back to 0.
 */
package valneria.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lib.valneria.R;

public class ThemeLib
{
	/**
	 * TextColor, BtnTextColor and BtnBackColor map to colour ids; the other kinds map to drawable
	 * ids.
	 */
	public enum EBgMode {BG, ListBG, HeaderBG, BtnBG, BtnTextColor, BottomBtnBG, BtnBackColor, BtnExpense, DlgTopBG, TextColor};
	public String bgIndex = "0";
	
	public ThemeLib(Context context) 
	{
		// A missing key yields "0", the first theme.
		bgIndex = PreferenceManager.getDefaultSharedPreferences(context).getString("keyBG", "0");
	}

	public int getBgIndex()
	{
		String index = bgIndex;
		if (PrefUtils.isEmpty(index))
			return 0;
		// A non-numeric index such as "abc" makes Integer.valueOf throw, and the catch turns that
		// into 0.
		try 
		{
			return Integer.valueOf(index);
		} 
		catch (Exception e) 
		{
		}
		return 0;
	}
	
	public int getBgResource(EBgMode emode)
	{
		// Matching is by exact string, not by number: "03" matches no case and falls to each
		// mode's default, just as "12" does.
		switch (emode)
		{
			case BG:
				{
					// Indices "0" to "11" each have their own background; anything else gets the
					// same drawable as "0".
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.drawable.cus_bg1;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.drawable.cus_bg2;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.drawable.cus_bg3;
					}
					
					if (bgIndex.equalsIgnoreCase("3"))
					{
						return R.drawable.picbg;
					}
					if (bgIndex.equalsIgnoreCase("4"))
					{
						return R.drawable.picbg1;
					}
					if (bgIndex.equalsIgnoreCase("5"))
					{
						return R.drawable.picbg2;
					}
					if (bgIndex.equalsIgnoreCase("6"))
					{
						return R.drawable.picbg3;
					}
					if (bgIndex.equalsIgnoreCase("7"))
					{
						return R.drawable.picbg5;
					}
					if (bgIndex.equalsIgnoreCase("8"))
					{
						return R.drawable.picbg6;
					}
					if (bgIndex.equalsIgnoreCase("9"))
					{
						return R.drawable.picbg7;
					}
					if (bgIndex.equalsIgnoreCase("10"))
					{
						return R.drawable.picbg8;
					}
					if (bgIndex.equalsIgnoreCase("11"))
					{
						return R.drawable.picbg10;
					}
					return R.drawable.cus_bg1;
				}
			case ListBG:
				{
					// Every index, matched or not, returns the same transparent drawable.
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.drawable.trans;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.drawable.trans;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.drawable.trans;
					}
					return R.drawable.trans;
				}
			case HeaderBG:
				{
					// Only "1" and "2" differ; every other index shares header_bg1.
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.drawable.header_bg1;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.drawable.header_bg2;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.drawable.header_bg3;
					}
					if (bgIndex.equalsIgnoreCase("3"))
					{
						return R.drawable.header_bg1;
					}
					if (bgIndex.equalsIgnoreCase("4"))
					{
						return R.drawable.header_bg1;
					}
					return R.drawable.header_bg1;
				}
			case BtnBG:
				{
					// Uses the same drawables as BG for "0" to "2", but from "3" upward it returns
					// cus_bg1, not BG's picture drawables.
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.drawable.cus_bg1;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.drawable.cus_bg2;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.drawable.cus_bg3;
					}
					return R.drawable.cus_bg1;
				}
				
			case TextColor:
				{
					// Indices "0" to "2" get black text; any other value, including unknown ones,
					// gets white.
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.color.black;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.color.black;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.color.black;
					}
					return R.color.white;
				}
			case BtnTextColor:
				{
					// Only "0" gives black button text.
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.color.black;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.color.white;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.color.white;
					}
					return R.color.white;
				}
			case BottomBtnBG:
				{
					// Index n from "0" to "11" maps to bottom_btn_bg(n+1); unknown values reuse
					// bottom_btn_bg1.
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.drawable.bottom_btn_bg1;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.drawable.bottom_btn_bg2;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.drawable.bottom_btn_bg3;
					}
					if (bgIndex.equalsIgnoreCase("3"))
					{
						return R.drawable.bottom_btn_bg4;
					}
					if (bgIndex.equalsIgnoreCase("4"))
					{
						return R.drawable.bottom_btn_bg5;
					}
					if (bgIndex.equalsIgnoreCase("5"))
					{
						return R.drawable.bottom_btn_bg6;
					}
					if (bgIndex.equalsIgnoreCase("6"))
					{
						return R.drawable.bottom_btn_bg7;
					}
					if (bgIndex.equalsIgnoreCase("7"))
					{
						return R.drawable.bottom_btn_bg8;
					}
					if (bgIndex.equalsIgnoreCase("8"))
					{
						return R.drawable.bottom_btn_bg9;
					}
					if (bgIndex.equalsIgnoreCase("9"))
					{
						return R.drawable.bottom_btn_bg10;
					}
					if (bgIndex.equalsIgnoreCase("10"))
					{
						return R.drawable.bottom_btn_bg11;
					}
					if (bgIndex.equalsIgnoreCase("11"))
					{
						return R.drawable.bottom_btn_bg12;
					}
					return R.drawable.bottom_btn_bg1;
				}
			case BtnBackColor:
				{
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.color.text_ios_style;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.color.text_ios_style2;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.color.text_ios_style3;
					}
					return R.color.text_ios_style;
				}
				
			// Only "2" selects the pink keypad drawable; all others use blue.
			case BtnExpense:
				{
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.drawable.keypad_blue_money;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.drawable.keypad_blue_money;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.drawable.keypad_pink_money;
					}
					return R.drawable.keypad_blue_money;
				}
			case DlgTopBG:
				{
					// Only "2" selects the second dialog header; every other value uses the first.
					if (bgIndex.equalsIgnoreCase("0"))
					{
						return R.drawable.cus_dlg_top_bg;
					}
					if (bgIndex.equalsIgnoreCase("1"))
					{
						return R.drawable.cus_dlg_top_bg;
					}
					if (bgIndex.equalsIgnoreCase("2"))
					{
						return R.drawable.cus_dlg_top_bg2;
					}
					return R.drawable.cus_dlg_top_bg;
				}
		}
		// Every EBgMode constant has a case that returns, so this 0 is reached only if a constant
		// is added without a matching case.
		return 0;
	}
}
