package com.lib.valneria

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import valneria.helper.cloud.CWCloudManager

/**
 * Held here because SharedPreferences keeps its listeners only weakly.
 */
private var userChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

/**
 * Keeps the crash reports' user id on the logged-in cloud account: set now, and again whenever
 * the account's id (key_userid) changes.
 */
fun registerUserChangeListener(app: App) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    FirebaseCrashlytics.getInstance().setUserId(CWCloudManager.getUserId(app))
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_userid") {
            FirebaseCrashlytics.getInstance().setUserId(CWCloudManager.getUserId(app))
        }
    }
    userChangeListener = listener
    prefs.registerOnSharedPreferenceChangeListener(listener)
}
