package valneria.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.n_2

import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lib.valneria.App
import com.lib.valneria.R

import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.x0_2

@Keep
object RemoteConfigHelper {

    /**
     * Created on first access, so settings and defaults are applied once, by whichever of
     * configure or a getter reaches it first.
     */
    @JvmStatic
    val remoteConfig: FirebaseRemoteConfig by lazy {
        pb.a_2.a(wa.a_2.a).apply {
            val configSettings = pb.a_2.b { e(3600L) }
            setConfigSettingsAsync(configSettings)
            // Defaults from the XML resource answer reads until fetched values are available.
            setDefaultsAsync(R.xml.remote_config_defaults)
        }
    }

    @JvmStatic
    fun configure() {
        with(remoteConfig) {
            // The result is only logged; nothing here waits on it.
            i().addOnCompleteListener(x0_2.a().asExecutor()) {
                onConfigFetched(it)
            }
        }
        registerUserIdListener()
    }

    private fun onConfigFetched(task: Task<Boolean>) {
        if (task.p()) {
            val updated = task.l()
            logPair("RemoteConfigHelper", "Config params updated: $updated")
        } else {
            val exception = task.k()
            if (exception != null) {
                Logger.e("RemoteConfigHelper", "Fetch failed", exception)
            } else {
                Logger.d("RemoteConfigHelper", "Fetch failed")
            }
        }
    }

    /**
     * Read on every access rather than cached, so a newer config is seen without a restart.
     */
    @JvmStatic
    val isFinanceReportFeatureEnabled: Boolean
        get() = remoteConfig.k("finance_report_enabled")

    @JvmStatic
    val bankExchangeRateTitle: String
        get() = remoteConfig.o("bank_exchange_rate_menu_title")

    @JvmStatic
    val isAllInvoiceSyncPeriodOptionEnabled: Boolean
        get() = remoteConfig.k("invoice_all_sync_periods_enabled")

    @JvmStatic
    val isVipArticles2Enabled: Boolean
        get() = remoteConfig.k("vip_articles_2_feature_enabled")

    @JvmStatic
    private fun registerUserIdListener() {
        val context = App.getAppContext()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "keyCWC_email") {
                // A null email is passed through, which clears the analytics property.
                val userId = sharedPreferences?.getString(key, null)
                FirebaseAnalytics.getInstance(context).setUserProperty("user_email", userId)
            }
        }
        // The current email is pushed before the listener is registered, so the property is set
        // even if the value never changes.
        ProcessLifecycleOwner.k().getLifecycle().a(object : n_2 {
            override fun c(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    val userId = prefs?.getString("keyCWC_email", null)
                    FirebaseAnalytics.getInstance(context).setUserProperty("user_email", userId)
                    prefs.registerOnSharedPreferenceChangeListener(listener)
                }
            }
        })
    }
}
