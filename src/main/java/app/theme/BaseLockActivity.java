package app.theme;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import app.feature.AppLockHelper;
import app.settings.Ratios;
import bus.RxBusProvider;
import bus.Subscribe;
import valneria.config.event.LifeCycleEvent;
import valneria.utils.LogUtils;
import valneria.utils.PrefUtils;

/**
 * ThemedActivity on AppCompat (support fragments) for the screens the app lock guards: when a
 * pattern is set, the lock dialog shows on resume each time the app comes to the foreground
 * (LifeCycleEvent START from App) until it is unlocked.
 */
public class BaseLockActivity extends AppCompatActivity
{
    private static boolean lockPending = true;

    /**
     * Arms the lock each time the app comes to the foreground: App posts START before it counts the
     * first started screen; a START posted while screens run (SyncManager after a login) does not lock.
     */
    public static class LockWatcher
    {
        @Subscribe
        public void onEvent(LifeCycleEvent event)
        {
            if (event == LifeCycleEvent.START && App.getInstance().activityCount == 0)
            {
                lockPending = true;
            }
        }
    }

    private static final LockWatcher lockWatcher = new LockWatcher();

    static
    {
        RxBusProvider.get().register(lockWatcher);
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    /**
     * Clamps fontScale to Ratios.factor, as ThemedActivity does.
     */
    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();
        if (res != null)
        {
            float ratio = Ratios.factor;
            if (res.getConfiguration().fontScale > ratio)
            {
                LogUtils.logPair("ValneRia", "Text Size Scale: " + res.getConfiguration().fontScale);
                Configuration configuration = res.getConfiguration();
                configuration.fontScale = ratio;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        main.setLocale(BaseLockActivity.this, main.languageCode);
        getTheme().applyStyle(R.style.AppTheme, true);

        if (ThemeManager.getCurrentTheme() == null)
        {
            ThemeManager.initTheme();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ViewGroup vg = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (vg == null)
        {
            PrefUtils.showToast(BaseLockActivity.this, "Error");
        }
        else
        {
            if (ThemeManager.getCurrentTheme() == null)
            {
                ThemeManager.initTheme();
            }
            ThemeManager.applyTheme(vg);
        }

        // With no pattern set this visit is open: a pattern set now (LockSettingActivity) locks from the next return.
        if (PrefUtils.isEmpty(AppLockHelper.getLockNumber(this))) lockPending = false;
        if (lockPending && !PrefUtils.isEmpty(AppLockHelper.getLockNumber(this)))
        {
            // Posted so the dialog and the blur attach to a laid-out window.
            findViewById(android.R.id.content).post(() ->
                    AppLockHelper.showLockDialog(BaseLockActivity.this, unlocked -> {
                        if (unlocked)
                        {
                            lockPending = false;
                            AppLockHelper.removeLockView(BaseLockActivity.this);
                        }
                    }));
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
