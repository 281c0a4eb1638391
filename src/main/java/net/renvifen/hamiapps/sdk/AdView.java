/*
 * Shows a banner ad inside a LinearLayout: a text placeholder until the first ad arrives, then an
 * image that opens a link when tapped. A background WorkThread with its own Looper does the
 * network work. It asks the ad server for an AdInfo, downloads the image, and hands the result to
 * the UI thread as a Bundle through uiHandler. The two threads talk by messages: the view reports
 * window visibility and test mode to workHandler, and the worker refetches on a timer while the
 * view is visible. workThread and workHandler are guarded by locking on the AdView instance, and
 * detaching the view quits the worker's loop once it exists.
 */
package net.renvifen.hamiapps.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.Servers;

import common.Logger;
import common.MiscUtility;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.IOException;

import net.renvifen.hamiapps.sdk.ad.AdImageView;
import net.renvifen.hamiapps.sdk.ad.AdInfo;
import net.renvifen.hamiapps.sdk.ad.AdTextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import yg.AppConfig;
import zg.DeviceInfo;

/**
 * The two-argument constructor is the one Android uses when inflating the view from XML, and it
 * starts the first worker thread right away.
 */
public class AdView extends LinearLayout {
    
    /**
     * Bundle keys for what the worker passes to the UI thread: the raw image bytes, the link
     * opened on tap, and the click-report URL sent back to the worker.
     */
    private final static String IMAGE = "IMAGE";
    private final static String TARGET_URL = "TARGET_URL";
    private final static String FEEDBACK_URL = "FEEDBACK_URL";
    private final static String TAG = "AdView";
    /**
     * Application context taken from the constructor's argument; the worker uses it for the
     * package name and device lookups, and the click handler starts the browser with it, which is
     * why that intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context appContext;
    private AdImageView imageView;
    private TextView textView;
    private OnClickListener clickListener;
    /**
     * Bitmap currently shown by imageView; it is recycled before the next ad's bytes are decoded,
     * and it is handled only in uiHandler.
     */
    private Bitmap bitmap;
    /**
     * Handler bound to the worker's Looper; null until run() creates it and null again after
     * detach, so senders check it for null before posting.
     */
    private Handler workHandler;
    /**
     * Handler created on the thread that runs the constructor, where the worker posts its ready
     * signal (5003) and new ad bundles (5002).
     */
    private Handler uiHandler;
    /**
     * View-side test-mode flag; the worker keeps its own copy, updated through messages 5001, 5002
     * and 5005.
     */
    private boolean testMode;
    /**
     * Last ad bundle received; null means no ad has been shown yet, which keeps the placeholder
     * text up and makes taps do nothing.
     */
    private Bundle adBundle;
    /**
     * Latest value from onWindowVisibilityChanged; it starts as GONE, so a worker that signals
     * ready before the window reports visibility is told the view is invisible and does not fetch.
     */
    private int visibilityState;
    /**
     * The worker thread that is current for this view; run() compares itself to this field, so a
     * thread dropped by detach or replaced by a newer one exits without creating a handler.
     */
    private WorkThread workThread;
    
    /**
     * After construction, its fields are read and written only on this thread: in run() before the
     * loop starts and in workHandler's handleMessage afterwards.
     */
    private class WorkThread extends Thread {
    
        // 0 = unknown, 1 = visible, 2 = invisible
        private int state;
        /**
         * Worker copy of the test-mode flag; it becomes the testmode=1 or testmode=0 query
         * parameter, and any change resets nextRefresh so the next 5003 fetches at once.
         */
        private boolean testMode;
        /**
         * Request values filled in run() before the loop starts; packageName is sent as appname,
         * while imsi, cellId and locationAreaCode are sent only when non-empty.
         */
        private String packageName;
        private String imsi;
        private String cellId;
        private String locationAreaCode;
        /**
         * SystemClock.elapsedRealtime() time in milliseconds before which a 5003 message does
         * nothing; 0 allows an immediate fetch.
         */
        private long nextRefresh;
        
        /**
         * Starts in the unknown state with test mode off, so no fetch happens until a visible
         * event (5001) arrives.
         */
        public WorkThread() {
        
            boolean debugMode = AppConfig.DEBUG;
            
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "WorkThread()");
            }
            
            this.state = 0;
            this.testMode = false;
            this.nextRefresh = 0;
        }
        
        /**
         * Builds the ad request URL from the worker's fields and performs one GET. It returns the
         * parsed AdInfo, or null on a non-200 status, an empty body, an I/O or protocol error, or
         * when isValid2() rejects the parsed data.
         */
        private AdInfo fetchAdInfo() {
            
            HttpClient httpClient = null;
            boolean debugMode = AppConfig.DEBUG;
        
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "getAdInfo()");
            }
            
            // hasParam is set true right after the first parameter and never cleared, so each
            // later parameter gets its own & separator, giving appname=P&version=android-V&pid=X,
            // then imsi, lac and cellid when present, then testmode.
            boolean hasParam = false;
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Servers.url("http://ads.example/AdaClient/AdControlForAP?"));
            urlBuilder.append("appname");
            urlBuilder.append("=");
            urlBuilder.append(this.packageName);
            hasParam = true;
            
            String versionString = "android-";
            versionString += AppConfig.VERSION;
            
            if (hasParam) {
                urlBuilder.append("&");
            }
                
            urlBuilder.append("version");
            urlBuilder.append("=");
            urlBuilder.append(versionString);
            hasParam = true;
            
            String pid = DeviceInfo.getPid();
            
            if (hasParam) {
                urlBuilder.append("&");
            }
                
            urlBuilder.append("pid");
            urlBuilder.append("=");
            // The pid name is written in every case; when DeviceInfo.getPid() gives null or an
            // empty string the value is left empty, producing pid= followed directly by the next
            // &.
            if (pid != null && pid.length() > 0) {
                urlBuilder.append(pid);
            }
            hasParam = true;
            
            if (this.imsi != null && this.imsi.length() > 0) {
                
                if (hasParam) {
                    urlBuilder.append("&");
                }
                
                urlBuilder.append("imsi");
                urlBuilder.append("=");
                urlBuilder.append(this.imsi);
                hasParam = true;
            }
            
            if (this.locationAreaCode != null && this.locationAreaCode.length() > 0) {
                
                if (hasParam) {
                    urlBuilder.append("&");
                }
                
                urlBuilder.append("lac");
                urlBuilder.append("=");
                urlBuilder.append(this.locationAreaCode);
                hasParam = true;
            }
            
            if (this.cellId != null && this.cellId.length() > 0) {
                
                if (hasParam) {
                    urlBuilder.append("&");
                }
                
                urlBuilder.append("cellid");
                urlBuilder.append("=");
                urlBuilder.append(this.cellId);
                hasParam = true;
            }
            
            // Both branches add testmode with a leading &, so every request carries either
            // testmode=1 or testmode=0.
            if (this.testMode) {
                
                if (hasParam) {
                    urlBuilder.append("&");
                }
                
                urlBuilder.append("testmode");
                urlBuilder.append("=");
                urlBuilder.append("1");
                hasParam = true;
            } else {
                urlBuilder.append("&");
                urlBuilder.append("testmode");
                urlBuilder.append("=");
                urlBuilder.append("0");
                hasParam = true;
            }
            
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "URL=" + urlBuilder.toString());
            }
            
            AdInfo adInfo = null;
            boolean validFlag = true;
            
            try {
                
                // Each call builds a new client with stale checking off and 10-second connect and
                // read timeouts, so a stalled connect or read ends in an IOException, which
                // returns null.
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                httpClient = new DefaultHttpClient(httpParams);
                HttpUriRequest request = new HttpGet(urlBuilder.toString());
                // Runs the GET on httpClient and blocks this worker thread until a response
                // arrives or a timeout fires.
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, request);
                
                int statusCode = response.getStatusLine().getStatusCode();
                
                // The early returns inside try still run the finally block, so the client's
                // connection manager is shut down on every return from this block.
                if (statusCode != 200) {
                    return null;
                }
                
                HttpEntity entity = response.getEntity();
                String responseData = EntityUtils.toString(entity);
            
                if (debugMode) {
                    Logger.logDebug("ADView::WorkThread", "responseData=" + responseData);
                }
                
                // An empty body is treated like a failed request rather than being passed to
                // parse2.
                if (responseData == null || responseData.length() <= 0) {
                    return null;
                }
                    
                // The response text is handed to parse2; the getters logged below and used later
                // by the 5003 handler read its result.
                adInfo = new AdInfo();
                adInfo.parse2(responseData);
                
                if (debugMode) {
                    Logger.logDebug("ADView::WorkThread", "AdUrl=" + adInfo.getAdUrl());
                    Logger.logDebug("ADView::WorkThread", "FwdUrl=" + adInfo.getFwdUrl());
                    Logger.logDebug("ADView::WorkThread", "CtId=" + adInfo.getCtId());
                    Logger.logDebug("ADView::WorkThread", "ChId=" + adInfo.getChId());
                    Logger.logDebug("ADView::WorkThread", "Interval=" + adInfo.getInterval());
                }
                
                // validFlag starts true and is replaced only here, after a successful parse; the
                // check after the try turns an invalid ad into null.
                validFlag = adInfo.isValid2();
                
            } catch(ClientProtocolException e) {
                
                if (AppConfig.ERROR_LOG) {
                    Logger.logDebug("ADView::WorkThread", e.toString());
                }
                
                return null;
                
            } catch(IOException e) {
                
                if (AppConfig.ERROR_LOG) {
                    Logger.logDebug("ADView::WorkThread", e.toString());
                }
                    
                return null;
                
            } finally {
                
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            
            if (!validFlag) {
                return null;
            }
            
            return adInfo;
        }
        
        /**
         * Downloads the ad image with the same client settings as fetchAdInfo; it returns the body
         * bytes, or null for a null or empty URL, a non-200 status, an empty body or a caught
         * exception.
         */
        private byte[] fetchRemoteImage(String imageURL) {
            
            HttpClient httpClient = null;
            boolean debugMode = AppConfig.DEBUG;
        
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "getRemoteImage()");
            }
            
            if (imageURL != null && imageURL.length() > 0) {
                
                byte[] imageData = null;
                
                try {
                
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                    HttpConnectionParams.setSoTimeout(httpParams, 10000);
                    httpClient = new DefaultHttpClient(httpParams);
                    HttpUriRequest request = new HttpGet(imageURL);
                    HttpResponse response = FirebasePerfHttpClient.execute(httpClient, request);
                
                    int statusCode = response.getStatusLine().getStatusCode();
                    
                    if (statusCode != 200) {
                        return null;
                    }
                
                    HttpEntity entity = response.getEntity();
                    imageData = EntityUtils.toByteArray(entity);
                    
                    if (imageData == null) {
                        return null;
                    }

                    if (imageData.length <= 0) {
                        return null;
                    }

                } catch(ClientProtocolException e) {
                
                    if (AppConfig.ERROR_LOG) {
                        Logger.logDebug("ADView::WorkThread", e.toString());
                    }
                
                } catch(IOException e) {
                
                    if (AppConfig.ERROR_LOG) {
                        Logger.logDebug("ADView::WorkThread", e.toString());
                    }
                    
                } finally {
                
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
                
                // If the request or toByteArray throws, imageData is never assigned, so this
                // return still yields null after the error is logged.
                return imageData;
                
            } else {
                
                return null;
            }
        }
        
        /**
         * Sends the click report as a GET and ignores the result; the body is read only to log it,
         * and any failure is logged without a retry.
         */
        private void sendAdFeedback2(String urlString) {
        
            HttpClient httpClient = null;
            boolean debugMode = AppConfig.DEBUG;
        
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "sendAdFeedback()");
            }
            
            // A null or empty URL means there is nothing to report, so no client is created.
            if (urlString == null || urlString.length() <= 0) {
                return;
            }
            
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "URL=" + urlString);
            }
            
            try {
            
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                httpClient = new DefaultHttpClient(httpParams);
                HttpUriRequest request = new HttpGet(urlString);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, request);
                
                int statusCode = response.getStatusLine().getStatusCode();
                
                if (statusCode != 200) {
                    return;
                }
            
                HttpEntity entity = response.getEntity();
                String responseData = EntityUtils.toString(entity);
                
                if (debugMode) {
                    Logger.logDebug("ADView::WorkThread", "responseData=" + responseData);
                }
                
            } catch(ClientProtocolException e) {
                
                if (AppConfig.ERROR_LOG) {
                    Logger.logDebug("ADView::WorkThread", e.toString());
                }
                
            } catch(IOException e) {
                
                if (AppConfig.ERROR_LOG) {
                    Logger.logDebug("ADView::WorkThread", e.toString());
                }
                
            } finally {
                
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        
        /**
         * Prepares a Looper, registers workHandler under the AdView lock, sends the ready signal
         * to the UI thread, reads device values, then blocks in Looper.loop() until
         * onDetachedFromWindow quits it.
         */
        @Override
        public void run() {
            
            boolean debugMode = AppConfig.DEBUG;
            
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "run()");
            }
            
            // Looper.prepare() must come before new Handler() below, because a Handler built
            // without a Looper argument binds to the current thread's Looper and fails if there is
            // none.
            Looper.prepare();
            
            synchronized(AdView.this) {
                
                // If the view was detached, or a newer thread replaced this one, before this
                // point, the thread ends here without a handler, leaving any current workHandler
                // untouched.
                if (workThread != this) {
                    return;
                }
                
                // Message codes accepted here: 5001 visible, 5002 invisible, 5003 fetch and
                // reschedule, 5004 send a click report, 5005 test-mode change; for 5001, 5002 and
                // 5005, obj holds a Boolean test mode or null.
                workHandler = new Handler() {
            
                    @Override
                    public void handleMessage(Message msg) {
                    
                        if (AppConfig.DEBUG) {
                        
                            if (msg.what == 5001) {
                                Logger.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_VISIBLE_EVENT");
                            } else if (msg.what == 5002) {
                                Logger.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_INVISIBLE_EVENT");
                            } else if (msg.what == 5003) {
                                Logger.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_UPDATE_DATA_EVENT");
                            } else if (msg.what == 5004) {
                                Logger.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_CLICK_EVENT");
                            } else if (msg.what == 5006) {
                                Logger.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_SIZE_CHANGE_EVENT");
                            } else {
                                Logger.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_UNKNOWN_EVENT");
                            }
                        }
                        
                        switch(msg.what) {
                            // Marks the view visible and queues an immediate 5003; that fetch is
                            // still skipped while nextRefresh lies in the future, so repeated
                            // visibility changes do not refetch early.
                            case 5001: {
                                
                                // Update state
                                WorkThread.this.state = 1;
                                
                                // obj is null when the event comes from onWindowVisibilityChanged
                                // and a Boolean when it answers the worker's ready signal; null
                                // leaves the test mode as it is.
                                Boolean testModeFlag = (Boolean) msg.obj;
                                
                                if (testModeFlag != null && 
                                    WorkThread.this.testMode != testModeFlag.booleanValue()) {
                                    
                                    WorkThread.this.testMode = testModeFlag.booleanValue();
                                    WorkThread.this.nextRefresh = 0;
                                }
                                
                                synchronized(AdView.this) {
                                
                                    // workHandler is read under the lock because
                                    // onDetachedFromWindow may set it to null from the UI thread
                                    // at the same time.
                                    if (workHandler == null) {
                                        return;
                                    }
                                    
                                    // Force update data
                                    Message m = new Message();
                                    m.what = 5003;
                                    workHandler.sendMessage(m);
                                } 
                                
                                break;
                            }
                            // Only records the invisible state; a 5003 already queued will now
                            // return early without rescheduling, so the refresh chain stops until
                            // the next 5001.
                            case 5002: {
                                
                                // Update state
                                WorkThread.this.state = 2;
                                
                                Boolean testModeFlag = (Boolean) msg.obj;
                                
                                if (testModeFlag != null && 
                                    WorkThread.this.testMode != testModeFlag.booleanValue()) {
                                    
                                    WorkThread.this.testMode = testModeFlag.booleanValue();
                                    WorkThread.this.nextRefresh = 0;
                                }
                                
                                break;
                            }
                            // One fetch cycle: get the ad description, then its image, post both
                            // to the UI thread, and schedule the next 5003.
                            case 5003: {
                                
                                if (WorkThread.this.state != 1) {
                                    return;
                                }
                                
                                // Example: a fetch at elapsed time 100000 ms with an interval of
                                // 60 sets nextRefresh to 160000; a 5003 triggered at 120000 by a
                                // visibility change returns here, while the delayed one due at
                                // 160000 goes through.
                                if (SystemClock.elapsedRealtime() < WorkThread.this.nextRefresh) {
                                    return;
                                }
                                
                                byte[] imageData = null;
                                
                                // Both network calls run here on the worker thread, outside the
                                // lock, and the image is requested only if an AdInfo came back.
                                AdInfo adInfo = fetchAdInfo();
                                
                                boolean fetchOk = false;
                                if (adInfo != null) {
                                    imageData = fetchRemoteImage(adInfo.getAdUrl());
                                    if (imageData != null) {
                                        fetchOk = true;
                                    }
                                }
                                
                                synchronized(AdView.this) {
                                
                                    // When either download failed the UI update is skipped,
                                    // leaving the previous ad on screen; the rescheduling below
                                    // still runs.
                                    if (uiHandler != null && fetchOk == true) {
                                        
                                        String targetURL = adInfo.getFwdUrl();
                                        
                                        String ctId = adInfo.getCtId();
                                        String chId = adInfo.getChId();
                                        
                                        // Update UI
                                        Bundle bundle = new Bundle();
                                        // The bundle carries raw bytes rather than a Bitmap;
                                        // decoding happens on the UI thread in uiHandler's 5002
                                        // case.
                                        bundle.putByteArray(AdView.IMAGE, imageData);
                                        bundle.putString(AdView.TARGET_URL, targetURL);
                                        
                                        // The click-report URL is built only when there is a
                                        // forward link, so an ad without one shows its image but
                                        // reports nothing on tap.
                                        if (targetURL != null && targetURL.length() > 0) {
                                        
                                            StringBuilder feedBackUrlBuilder = new StringBuilder();
                                            // Parameter order here is appname, pid, version, ctid,
                                            // chid, then imsi only when non-empty; ctid and chid
                                            // come from the AdInfo just fetched.
                                            feedBackUrlBuilder.append(Servers.url("http://ads.example/AdaClient/apbn_click?"));
                                            feedBackUrlBuilder.append("appname");
                                            feedBackUrlBuilder.append("=");
                                            feedBackUrlBuilder.append(WorkThread.this.packageName);
                                            
                                            String pid = DeviceInfo.getPid();
                                            
                                            feedBackUrlBuilder.append("&");
                                            feedBackUrlBuilder.append("pid");
                                            feedBackUrlBuilder.append("=");
                                            if (pid != null && pid.length() > 0) {
                                                feedBackUrlBuilder.append(pid);
                                            }
                                            
                                            String versionString = "android-";
                                            versionString += AppConfig.VERSION;
                                            
                                            feedBackUrlBuilder.append("&");
                                            feedBackUrlBuilder.append("version");
                                            feedBackUrlBuilder.append("=");
                                            feedBackUrlBuilder.append(versionString);
                                            
                                            feedBackUrlBuilder.append("&");
                                            feedBackUrlBuilder.append("ctid");
                                            feedBackUrlBuilder.append("=");
                                            feedBackUrlBuilder.append(ctId);
                                            
                                            feedBackUrlBuilder.append("&");
                                            feedBackUrlBuilder.append("chid");
                                            feedBackUrlBuilder.append("=");
                                            feedBackUrlBuilder.append(chId);
                                            
                                            if (WorkThread.this.imsi != null && 
                                                WorkThread.this.imsi.length() > 0) {
                                                
                                                feedBackUrlBuilder.append("&");
                                                feedBackUrlBuilder.append("imsi");
                                                feedBackUrlBuilder.append("=");
                                                feedBackUrlBuilder.append(WorkThread.this.imsi);
                                            }
                                            
                                            bundle.putString(AdView.FEEDBACK_URL, feedBackUrlBuilder.toString());
                                        }
                                        
                                        // On uiHandler 5002 means new ad data, unlike 5002 on
                                        // workHandler, which means invisible; the two handlers use
                                        // separate code sets.
                                        Message m = new Message();
                                        m.what = 5002;
                                        m.obj = bundle;
                                        uiHandler.sendMessage(m);
                                    }
                                    
                                    // Rescheduling happens whether or not the fetch succeeded, as
                                    // long as the worker is still attached.
                                    if (workHandler != null) {
                                        
                                        long delay = 0;
                                        
                                        Message m = new Message();
                                        m.what = 5003;
                                        
                                        if (fetchOk) {
                                            
                                            // On success the wait is the server's interval in
                                            // seconds converted to milliseconds, so 30 becomes
                                            // 30000; on failure the retry comes after a fixed
                                            // 20000 ms.
                                            delay = adInfo.getInterval() * 1000;
                                            
                                        } else {
                                            
                                            // Retry later after a fixed delay
                                            delay = 20 * 1000;
                                        }
                                        
                                        // Update next refresh time
                                        WorkThread.this.nextRefresh = SystemClock.elapsedRealtime() + delay;
                                        
                                        // nextRefresh is computed before this post and the
                                        // message's delay counts no faster than elapsed time, so
                                        // when it arrives the gate at the top of 5003 lets it
                                        // through.
                                        workHandler.sendMessageDelayed(m, delay);
                                    }
                                }
                                
                                break;
                            }
                            // The click report runs on this thread, so the tap handler on the UI
                            // thread does not wait on the network.
                            case 5004: {
                                
                                String urlString = (String) msg.obj;
                                if (urlString != null && urlString.length() > 0) {
                                    sendAdFeedback2(urlString);
                                }
                                
                                break;
                            }
                            // Test-mode change from setTestMode: a real change clears nextRefresh
                            // and queues 5003 so an ad for the new mode is fetched at once, though
                            // that 5003 still returns early unless the view is visible; a repeated
                            // value does nothing.
                            case 5005: {
                                
                                Boolean testModeFlag = (Boolean) msg.obj;
                                
                                if (testModeFlag != null && 
                                    WorkThread.this.testMode != testModeFlag.booleanValue()) {
                                    
                                    WorkThread.this.testMode = testModeFlag.booleanValue();
                                    WorkThread.this.nextRefresh = 0;
                                    
                                    synchronized(AdView.this) {
                                    
                                        if (workHandler == null) {
                                            return;
                                        }
                                        
                                        // Force update data
                                        Message m = new Message();
                                        m.what = 5003;
                                        workHandler.sendMessage(m);
                                    } 
                                }
                                
                                break;
                            }
                            // Codes not listed above, 5006 among them, fall through to the default
                            // Handler behaviour.
                            default: {
                                super.handleMessage(msg);
                                break;
                            }
                        }
                    }
                };
                
                // Ready signal: the UI thread answers 5003 with the current visibility and test
                // mode, which covers visibility changes and setTestMode calls made before
                // workHandler existed.
                if (uiHandler != null) {
                    Message m = new Message();
                    m.what = 5003;
                    uiHandler.sendMessage(m);
                }
            }
            
            // Lower the thread priority
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            
            // Inited variable
            this.packageName = AdView.this.appContext.getPackageName();
            // These reads, like packageName just above, happen after the handler is registered but
            // before Looper.loop(), and no message is handled until the loop starts, so
            // fetchAdInfo never sees them unset.
            this.imsi = MiscUtility.getImsi(AdView.this.appContext);
            this.cellId = MiscUtility.getCid2(AdView.this.appContext);
            this.locationAreaCode = MiscUtility.getLac2(AdView.this.appContext);
            
            if (debugMode) {
                Logger.logDebug("ADView::WorkThread", "packageName=" + this.packageName);
                Logger.logDebug("ADView::WorkThread", "IMSI=" + this.imsi);
                Logger.logDebug("ADView::WorkThread", "CID=" + this.cellId);
                Logger.logDebug("ADView::WorkThread", "LAC=" + this.locationAreaCode);
            }
            
            // Run the message loop
            Looper.loop();
        }
    }
    
    /**
     * Sets up the UI handler, the click listener and the two child views, then starts the first
     * worker; the text view is shown first and the image view stays GONE until an ad arrives.
     */
    public AdView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
        boolean debugMode = AppConfig.DEBUG;
    
        if (debugMode) {
            Logger.logDebug(TAG, "ADView()");
        }
        
        this.appContext = context.getApplicationContext();
        
        // Init other variables
        this.testMode = false;
        this.adBundle = null;
        this.visibilityState = View.GONE;
        
        this.uiHandler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
            
                if (AppConfig.DEBUG) {
                
                    if (msg.what == 5002) {
                        Logger.logDebug(TAG, "handleMessage(), msg.what=M_UPDATE_UI");
                    } else if (msg.what == 5003) {
                        Logger.logDebug(TAG, "handleMessage(), msg.what=M_WORK_THREAD_RUNNING");
                    } else {
                        Logger.logDebug(TAG, "handleMessage(), msg.what=M_UNKNOWN_EVENT");
                    }
                }
                
                switch(msg.what) {
                    // Answer to the worker's ready signal: report the current visibility, with
                    // GONE counted as invisible, and pass the test mode as a Boolean so the worker
                    // can sync its copy.
                    case 5003: {
                        
                        if (workHandler == null) {
                            return;
                        }
                        
                        Message m = new Message();
                        m.what = 0;
                        
                        if (visibilityState == View.VISIBLE) {
                            m.what = 5001;
                        } else if (visibilityState == View.INVISIBLE) {
                            m.what = 5002;
                        } else if (visibilityState == View.GONE) {
                            m.what = 5002;
                        }
                        // Other state will be ignored
                        
                        if (m.what != 0) {
                            m.obj = new Boolean(testMode);
                            workHandler.sendMessage(m);
                        }
                        
                        break;
                    }
                    // New ad from the worker: the first one swaps the placeholder text for the
                    // image view, later ones only replace the picture.
                    case 5002: {
                        
                        Bundle bundle = (Bundle) msg.obj;
                        
                        if (bundle != null) {
                            
                            if (adBundle == null) {
                                // Show image instead of text
                                textView.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            
                            // Update adBundle
                            adBundle = bundle;
                            
                            // Recycle the old image
                            if (bitmap != null) {
                                // The previous bitmap is recycled and dropped before the next one
                                // is decoded, so this view holds one decoded ad image at a time.
                                bitmap.recycle();
                                System.gc();
                                bitmap = null;
                            } 
                            
                            // imageData is not null here because the worker posts a bundle only
                            // after fetchRemoteImage returned non-null bytes.
                            byte[] imageData = adBundle.getByteArray(AdView.IMAGE);
                            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            imageView.setImageBitmap(bitmap);
                        }
                        
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                        break;
                    }
                }
            }
        };
    
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.BLACK);
        
        // Tap handler for the image: queues the click report on the worker, then opens the forward
        // link; both steps read adBundle, so taps before the first ad do nothing.
        this.clickListener = new OnClickListener() {
            
            @Override
            public void onClick(View view) {
            
                boolean debugMode = AppConfig.DEBUG;
                
                if (debugMode) {
                    Logger.logDebug(TAG, "ImageView.onClick()");
                }
                
                if (adBundle == null) {
                    return;
                }
                
                String feedBackURL = adBundle.getString(AdView.FEEDBACK_URL);
                
                if (debugMode) {
                    Logger.logDebug(TAG, "feedbackURL=" + feedBackURL);
                }
                    
                // The report is queued only if a worker handler exists at tap time; after detach a
                // tap still opens the link but sends no report.
                if (feedBackURL != null && feedBackURL.length() > 0) {
                    
                    synchronized(AdView.this) {
                    
                        if (workHandler != null) {
                            String tempString = new String(feedBackURL);
                            
                            Message m = new Message();
                            m.what = 5004;
                            m.obj = tempString;
                            workHandler.sendMessage(m);
                        }
                    }
                }
                
                String targetURL = adBundle.getString(AdView.TARGET_URL);
                
                if (debugMode) {
                    Logger.logDebug(TAG, "targetURL=" + targetURL);
                }
                
                if (targetURL != null && targetURL.length() > 0) {
                    
                    // Open the target URL in a browser
                    try {
                    
                        // ACTION_VIEW with CATEGORY_BROWSABLE lets an app that handles the link's
                        // scheme open it; a failure such as no matching activity is caught and
                        // logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri uri = Uri.parse(targetURL);
                        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on
                        // the application context rather than an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri); 
                        appContext.startActivity(intent);
                    
                    } catch(Exception e) {
                    
                        if (AppConfig.ERROR_LOG) {
                            Logger.logError(TAG, e.toString());
                        }
                    }
                }
            }
        };
        
        
        if (debugMode) {
            Logger.logDebug(TAG, "ADView()-- 25");
        }
        
        // The image view fills the layout; CENTER_INSIDE with adjusted bounds scales a large ad
        // down without cropping and leaves a smaller one at its own size.
        this.imageView = new AdImageView(context);
        this.imageView.setClickable(false);
        // setOnClickListener makes the view clickable again, so the setClickable(false) above does
        // not stop taps from reaching the listener.
        this.imageView.setOnClickListener(this.clickListener);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.imageView.setAdjustViewBounds(true);
        this.imageView.setVisibility(View.GONE);
        
        this.addView(this.imageView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        this.textView = new AdTextView(context);
        this.textView.setTextColor(Color.WHITE);
        this.textView.setGravity(Gravity.CENTER);
        
        // Placeholder shown until the first 5002 from the worker hides this view.
        this.textView.setText("Ad Loading...");
        this.addView(this.textView,  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        // Start the worker thread that fetches ads
        synchronized(AdView.this) {
            // Started under the lock, so the new thread's synchronized block in run() cannot
            // compare itself to workThread until this assignment is done.
            this.workThread = new WorkThread();
            this.workThread.start();
        }
    }
    
    /**
     * Draws as LinearLayout does; the override only adds debug logging.
     */
    @Override
    protected void onDraw (Canvas canvas) {
    
        super.onDraw(canvas);
        
        if (AppConfig.DEBUG) {
            Logger.logDebug(TAG, "onDraw()");
        }
    }
    
    /**
     * Keeps LinearLayout's measurement and only logs each spec's size and mode when debugging.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        boolean debugMode = AppConfig.DEBUG;
        
        if (debugMode) {
            Logger.logDebug(TAG, "onMeasure()");
        }
        
        int width = View.MeasureSpec.getSize (widthMeasureSpec);
        int wMode = View.MeasureSpec.getMode (widthMeasureSpec);
        int height = View.MeasureSpec.getSize (heightMeasureSpec);
        int hMode = View.MeasureSpec.getMode (heightMeasureSpec);
    
        if (debugMode) {
        
            if (wMode == View.MeasureSpec.EXACTLY) {
                Logger.logDebug(TAG, "wMode=EXACTLY, width=" + width);
            } else if (wMode == View.MeasureSpec.AT_MOST) {
                Logger.logDebug(TAG, "wMode=AT_MOST, width=" + width);
            } else if (wMode == View.MeasureSpec.UNSPECIFIED) {
                Logger.logDebug(TAG, "wMode=UNSPECIFIED, width=" + width);
            }
    
            if (hMode == View.MeasureSpec.EXACTLY) {
                Logger.logDebug(TAG, "hMode=EXACTLY, height=" + height);
            } else if (hMode == View.MeasureSpec.AT_MOST) {
                Logger.logDebug(TAG, "hMode=AT_MOST, height=" + height);
            } else if (hMode == View.MeasureSpec.UNSPECIFIED) {
                Logger.logDebug(TAG, "hMode=UNSPECIFIED, height=" + height);
            }
        }
    }
    
    /**
     * Logging only; the layout is not changed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (AppConfig.DEBUG) {
            Logger.logDebug(TAG, "onSizeChanged(), w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
            Logger.logDebug(TAG, "width=" + this.getWidth() + ", height=" + this.getHeight());
        }
    }
    
    /**
     * Stores the window visibility for later ready-signal answers and forwards it to the worker as
     * 5001 or 5002 without a test-mode value; VISIBLE thus starts a fetch cycle, subject to
     * nextRefresh.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    
        super.onWindowVisibilityChanged(visibility);
        
        if (AppConfig.DEBUG) {
        
            if (visibility == View.GONE) {
                Logger.logDebug(TAG, "onWindowVisibilityChanged(), visibility=GONE");
            } else if (visibility == View.INVISIBLE) {
                Logger.logDebug(TAG, "onWindowVisibilityChanged(), visibility=INVISIBLE");
            } else if (visibility == View.VISIBLE) {
                Logger.logDebug(TAG, "onWindowVisibilityChanged(), visibility=VISIBLE");
            } else {
                Logger.logDebug(TAG, "onWindowVisibilityChanged(), visibility=" + visibility);
            }
        }
        
        // Update the visibility state
        AdView.this.visibilityState = visibility;
        
        synchronized(AdView.this) {
            
            if (workHandler == null) {
                return;
            }
            
            Message m = new Message();
            m.what = 0;
            
            if (AdView.this.visibilityState == View.VISIBLE) {
                m.what = 5001;
            } else if (AdView.this.visibilityState == View.INVISIBLE) {
                m.what = 5002;
            } else if (AdView.this.visibilityState == View.GONE) {
                m.what = 5002;
            }
            // Other state will be ignored
            
            if (m.what != 0) {
                workHandler.sendMessage(m);
            }
        }
    }
    
    /**
     * Starts a fresh worker only after a detach cleared workThread; on the first attach the
     * constructor's thread is still current, so no second thread is added.
     */
    @Override
    protected void onAttachedToWindow() {
    
        super.onAttachedToWindow();
        
        synchronized(AdView.this) {
            
            if (workThread == null) {
                workThread = new WorkThread();
                workThread.start();
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
    
        synchronized(AdView.this) {
            
            // Clearing workThread first makes a thread that has not yet reached its synchronized
            // block in run() return without creating a handler.
            workThread = null;
            
            if (workHandler != null) {
                // Quitting the Looper ends Looper.loop() in run(), so the thread finishes;
                // messages still queued, including a pending delayed 5003, are not handled.
                workHandler.getLooper().quit();
                workHandler = null;
            }
        }
        
        super.onDetachedFromWindow();
    }
    
    /**
     * Stores the view's flag and, if a worker handler exists, forwards it as 5005; otherwise the
     * value reaches the worker later through the answer to its ready signal.
     */
    public void setTestMode(boolean flag) {
    
        if (AppConfig.DEBUG) {
            Logger.logDebug(TAG, "setTestMode()");
        }
        
        if (flag == this.testMode) {
            return;
        }
        
        this.testMode = flag;
        
        synchronized(AdView.this) {
            
            if (workHandler == null) {
                return;
            }
            
            Message m = new Message();
            m.what = 5005;
            m.obj = new Boolean(flag);
            workHandler.sendMessage(m);
        }
    }
    
}
