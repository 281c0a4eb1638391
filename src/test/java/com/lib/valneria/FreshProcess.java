package com.lib.valneria;

import com.bumptech.glide.Glide;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import server.AppApiHost;
import server.BackupHost;
import server.Captcha;
import server.EInvoiceGovHost;
import server.MemberStore;
import server.UpdateHost;

import app.feature.AppLockHelper;
import valneria.utils.ProgressDialogUtils;

/**
 * Each test is a new start of the app on a fresh server, as a new process would be: before each test (before its
 * own set-up) the stand-in servers forget what an earlier test stored, Glide, whose singleton would keep an
 * earlier test's unfinished loads (a new load of the same address joins them), starts again, and the app's static
 * dialogs, built on an earlier test's screens, are gone.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AppApiHost.reset();
        BackupHost.reset();
        Captcha.reset();
        EInvoiceGovHost.reset();
        MemberStore.reset();
        UpdateHost.reset();
        Glide.tearDown();
        ProgressDialogUtils.progressDialog = null;
        AppLockHelper.lockDialog = null;
    }
}
