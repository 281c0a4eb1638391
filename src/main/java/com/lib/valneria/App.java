/*
 * Application class that stores itself as a static context, caps the font scale, and sets up
 * remote config, analytics, TLS on old devices and a crash-report key on startup. It also counts
 * started activities to tell when the app goes to the background and comes back. It posts
 * lifecycle events on an RxBus to match: START on the first launch, and RESUME_IDLE before START
 * after five or more minutes away.
 */
package com.lib.valneria;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import analytics.Analytics;

import app.settings.Ratios;
import app.theme.ThemeManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.gms.security.ProviderInstaller;

import valneria.config.event.LifeCycleEvent;
import valneria.helper.cloud.CWCloudManager;
import valneria.utils.PrefUtils;
import valneria.utils.RemoteConfigHelper;
import valneria.utils.LogUtils;

import bus.RxBus;
import bus.RxBusProvider;

import java.math.BigDecimal;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.net.ssl.SSLContext;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate; stays null until then, so getInstance and getAppContext return null before
     * the application is created.
     */
    public static Context appContext;
    // 記錄進入背景的時間
    public long backgroundTime = -2L;
    public int activityCount = 0;

    public static Context getAppContext() {
        return appContext;
    }

    public static App getInstance() {
        return (App) appContext;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A system font scale above Ratios.factor is lowered to it and written back into the
        // configuration, so text never grows past that factor.
        final float factor = Ratios.factor;
        if (resources != null) {
            float gap = resources.getConfiguration().fontScale;
            if (gap > factor) {
                LogUtils.logPair("ValneRia", "Text Size Scale: " + resources.getConfiguration().fontScale);
                Configuration configuration = resources.getConfiguration();
                configuration.fontScale = factor;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppExtKt.registerUserChangeListener(this);
        RemoteConfigHelper.configure();

        // Analytics is set up only when preferences allow it; otherwise the skip is recorded
        // instead.
        if (PrefUtils.shouldInitAnalytics(this)) {
            Analytics.init(this);
        } else {
            PrefUtils.skipAnalytics(this);
        }

        // Any of the listed security or Play services exceptions is printed and swallowed, so
        // startup carries on without the provider or the crash-report key.
        try {
            // 舊版 Android 啟用 TLSv1.2
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                // On old devices, the security provider is installed through Play services, then a
                // TLSv1.2 context is created and initialised with default managers.
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            }
            String token = CWCloudManager.getToken(this);
            if (!PrefUtils.isEmpty(token)) {
                FirebaseCrashlytics.getInstance().setCustomKey("token", token);
            }
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.getMessage();
            e.printStackTrace();
        }
        //註冊 Activity 生命週期監聽器
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                //background 加1
                if (activityCount == 0) {
                    /** background (生命週期唯一啟動點) */
                    if (-2L == backgroundTime) {
                        try {
                            RxBusProvider.get().post(LifeCycleEvent.START);
                        } catch (Exception e) {
                            Analytics.logEvent(App.this, "錯誤! Application無法載入RxBus");
                            e.printStackTrace();
                        }
                        backgroundTime = -1L;
                    } else {
                        // The gap is the current time minus the stored background time; stopping
                        // at 1,000,000 ms and restarting at 1,360,000 ms gives 360000, which meets
                        // the 300000 ms limit.
                        Date date = new Date();
                        long millisecondBackground = date.getTime();          //目前時間（毫秒）
                        long millisecondForeground = backgroundTime; //前次時間（毫秒）
                        BigDecimal bigDecimal1 = new BigDecimal(millisecondBackground);
                        BigDecimal bigDecimal2 = new BigDecimal(millisecondForeground);
                        BigDecimal sub = bigDecimal1.subtract(bigDecimal2);
                        double dTime = sub.doubleValue();
                        new StringBuilder().append(">>>>>>>>>>>>>>>>>>>切到前台" + "  判斷經過時間數值為 ").append(dTime);
                        if (dTime >= 300000) {  //距離上次進入背景已超過5分鐘
                            /** resumeIdle 、 start*/
                            backgroundTime = -1L;
                            try {
                                final RxBus bus = RxBusProvider.get();
                                bus.post(LifeCycleEvent.RESUME_IDLE);
                                bus.post(LifeCycleEvent.START);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            /* start */
                            backgroundTime = -1L;
                            try {
                                RxBusProvider.get().post(LifeCycleEvent.START);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    /* start */
                    if (-2L == backgroundTime) {
                        try {
                            final RxBus bus = RxBusProvider.get();
                            bus.post(LifeCycleEvent.RESUME_IDLE);
                            bus.post(LifeCycleEvent.START);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    backgroundTime = -1L;
                }
                // The count is raised after the checks above, because they rely on it still being
                // 0 for the first visible activity.
                activityCount += 1;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                //background 減1
                activityCount -= 1;
                // Only when the last started activity stops is the time stored; any other stop
                // leaves the state at foreground.
                if (activityCount == 0) {
                    Date date = new Date();
                    //紀錄進入背景的時間(timestamp)
                    backgroundTime = date.getTime();
                } else {
                    backgroundTime = -1L;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // The theme is set up after the lifecycle listener is registered, as the last step of
        // startup.
        ThemeManager.initTheme();
    }

}
