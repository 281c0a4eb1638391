/*
 * Wraps Firebase Remote Config: a lazily built instance with a one-hour minimum fetch interval and
 * XML defaults, a configure step that fetches and activates values in the background and logs the
 * outcome, and typed getters for feature flags and a menu title. configure also copies a stored
 * email preference into a Firebase Analytics user property, first when the process is created and
 * again on each change to that key.
 */
package valneria.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleEventObserver

import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lib.valneria.App
import com.lib.valneria.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

@Keep
object RemoteConfigHelper {

    @JvmStatic
    val remoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance().apply {
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build()
            setConfigSettingsAsync(configSettings)
            setDefaultsAsync(R.xml.remote_config_defaults)
        }
    }

    @JvmStatic
    fun configure() {
        with(remoteConfig) {
            // The completion callback runs on the IO dispatcher's executor rather than the main
            // thread, and a successful result is true only when newly fetched values were
            // activated.
            fetchAndActivate().addOnCompleteListener(Dispatchers.IO.asExecutor()) {
                onConfigFetched(it)
            }
        }
        registerUserIdListener()
    }

    private fun onConfigFetched(task: Task<Boolean>) {
        if (task.isSuccessful) {
            val updated = task.result
            LogUtils.logPair("RemoteConfigHelper", "Config params updated: $updated")
        } else {
            val exception = task.exception
            if (exception != null) {
                Logger.error("RemoteConfigHelper", "Fetch failed", exception)
            } else {
                Logger.log("RemoteConfigHelper", "Fetch failed")
            }
        }
    }

    @JvmStatic
    val isFinanceReportFeatureEnabled: Boolean
        get() = remoteConfig.getBoolean("finance_report_enabled")

    @JvmStatic
    val bankExchangeRateTitle: String
        get() = remoteConfig.getString("bank_exchange_rate_menu_title")

    @JvmStatic
    val isAllInvoiceSyncPeriodOptionEnabled: Boolean
        get() = remoteConfig.getBoolean("invoice_all_sync_periods_enabled")

    @JvmStatic
    val isVipArticles2Enabled: Boolean
        get() = remoteConfig.getBoolean("vip_articles_2_feature_enabled")

    @JvmStatic
    private fun registerUserIdListener() {
        val context = App.getAppContext()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "keyCWC_email") {
                val userId = sharedPreferences?.getString(key, null)
                FirebaseAnalytics.getInstance(context).setUserProperty("user_email", userId)
            }
        }
        // Adding an observer to the process lifecycle replays ON_CREATE even when the process
        // already exists, so the current email is pushed and the change listener registered right
        // away.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    val userId = prefs?.getString("keyCWC_email", null)
                    FirebaseAnalytics.getInstance(context).setUserProperty("user_email", userId)
                    prefs.registerOnSharedPreferenceChangeListener(listener)
                }
            }
        })
    }
}
