/*
 * Base Activity that styles its content through ThemeManager. onCreate applies the app style and
 * builds the theme if none exists, and each onResume re-applies the theme to the layout's root, so
 * a theme chosen elsewhere shows on return. It also caps the font scale its resources use, and
 * pairs every start and finish with slide animations.
 */
package app.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.settings.Ratios;
import valneria.utils.LogUtils;
import valneria.utils.PrefUtils;

public class ThemedActivity extends Activity
{
    @Override
    public void finish()
    {
        super.finish();
        // Must follow super.finish(); it sets the exit animation for the transition just started.
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();
        if (res != null)
        {
            // Caps the user's font scale: with a factor of 1.0 and a system scale of 1.3, for
            // example, the configuration is rewritten to 1.0. Later calls then find the scale no
            // larger than the factor, so the update is not repeated.
            float ratio = Ratios.factor;
            if (res.getConfiguration().fontScale > ratio)
            {
                LogUtils.logPair("ValneRia", "Text Size Scale: " + res.getConfiguration().fontScale);

                Configuration configuration = res.getConfiguration();
                configuration.fontScale = ratio;

                //Update the config
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        main.setLocale(ThemedActivity.this, main.languageCode);
        getTheme().applyStyle(R.style.AppTheme, true);

        if (ThemeManager.getCurrentTheme() == null)
        {
            ThemeManager.initTheme();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The content frame's first child is the layout set with setContentView; without one it is
        // null and only a toast appears.
        ViewGroup vg = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (vg == null)
        {
            PrefUtils.showToast(ThemedActivity.this, "Error");
        }
        else
        {
            if (ThemeManager.getCurrentTheme() == null)
            {
                ThemeManager.initTheme();
            }
            ThemeManager.applyTheme(vg);
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }
}
