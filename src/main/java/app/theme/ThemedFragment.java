/*
 * Fragment base that keeps its own reference to the host Activity for getHostActivity, builds the
 * theme on create if needed, and re-applies ThemeManager's theme to its root view on every resume.
 * enableMarquee adds marquee scrolling to the text of list rows as they are added.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import valneria.utils.LogUtils;
import valneria.utils.PrefUtils;

public class ThemedFragment extends Fragment {

	/**
	 * Set while attached and cleared in onDetach; used as a fallback when getActivity() returns
	 * null.
	 */
	public Activity m_Activity;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		LogUtils.log("BaseFragment onAttach(Context)");
		if (context instanceof Activity) 
		{
			m_Activity = (Activity) context;
			LogUtils.log("BaseFragment onAttach(Context) set");
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.log("BaseFragment onAttach(Activity)");
		// Below API 23 this overload assigns the field; from 23 on it only logs and leaves the
		// field to onAttach(Context).
		if (Build.VERSION.SDK_INT < 23)
		{
			m_Activity = activity;
			LogUtils.log("BaseFragment onAttach(Activity) set");
		}
		else
		{
			LogUtils.log("BaseFragment onAttach(Activity) set Fail SDK: " + Build.VERSION.SDK_INT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (ThemeManager.getCurrentTheme() == null)
		{
			ThemeManager.initTheme();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// The root must be a ViewGroup or this cast throws; it is null when onCreateView returned
		// no view.
		ViewGroup view = (ViewGroup) getView();
        if (view == null)
        {
            PrefUtils.showToast(getActivity(), "Error");
        }
        else
        {
        	if (ThemeManager.getCurrentTheme() == null)
    		{
    			ThemeManager.initTheme();
    		}
            ThemeManager.applyTheme(view);
        }
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		m_Activity = null;
		LogUtils.log("BaseFragment onDetach");
	}
	
	public Activity getHostActivity()
	{
		Activity activity = getActivity();
		if (activity != null)
			return activity;
		return m_Activity;
	}

	/**
	 * Lets the texts of the list's rows scroll as marquees. Rows stay unfocusable, so the list's
	 * item clicks still work.
	 */
	public void enableMarquee(ListView list)
	{
		// Replaces any hierarchy listener already on the list, and only rows added after this call
		// are changed.
		list.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				marquee(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
			}
		});
	}

	private static void marquee(View view)
	{
		if (view instanceof TextView)
		{
			TextView tv = (TextView) view;
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setSingleLine(true);
			// Selection starts the marquee without needing focus, and single-line mode is needed
			// for the text to scroll.
			tv.setSelected(true);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			// Nested groups are searched so that text views inside row layouts are reached.
			for (int i = 0; i < group.getChildCount(); i++)
			{
				marquee(group.getChildAt(i));
			}
		}
	}
}
