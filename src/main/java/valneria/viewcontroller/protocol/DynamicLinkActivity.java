/*
 * Resolves an incoming Firebase Dynamic Link and forwards links that carry a code query parameter
 * to HomeActivity as the dynamic_link extra. HomeActivity may not be found among the running tasks
 * before that launch. In that case retryOpen and openHomeOrRetry poll every 500 ms, and once
 * HomeActivity is detected they start it again with the same link. retryCount is shared across
 * those delayed callbacks and caps the polling. Missing intent data, a null link, a link without
 * code or a failed lookup close the activity.
 */
package valneria.viewcontroller.protocol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import valneria.utils.PrefUtils;
import analytics.Analytics;
import valneria.utils.LogUtils;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DynamicLinkActivity extends Activity {


    /**
     * retryCount is never reset, so its limit covers this activity's whole life. It is incremented
     * before the limit test: calls 1 to 10 each schedule a check, and call 11 finishes, so the
     * wait is about five seconds at most.
     */
    public int retryCount = 0 ;

    /**
     * openDynamicLink has already started HomeActivity once. This starts it a second time with the
     * link as soon as it is detected.
     */
    private void openHomeOrRetry(Uri data){
        boolean isrun = isActivityRunning(this , getApplicationContext().getPackageName() + ".HomeActivity");
        if ( isrun ) {
            Intent HomeIntent = new Intent(this, HomeActivity.class);
            HomeIntent.putExtra("dynamic_link", data.toString());
            startActivity(HomeIntent);
            finish();
        } else{
            retryOpen(data);

        }
    }
    private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
        if ( pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null )
            openDynamicLink(pendingDynamicLinkData.getLink());
        else
            finish();
    }

    private void showError(Exception e){
        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Matching is by substring of each task's top and base component strings. For example, a name
     * ending in .HomeActivity is found inside ComponentInfo{pkg/pkg.HomeActivity}. Only the first
     * 100 tasks returned are scanned.
     */
    public final boolean isActivityRunning(Context context, String className){
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for( ActivityManager.RunningTaskInfo info : manager.getRunningTasks(100) ) {
            if( info.topActivity.toString().indexOf(className) >= 0 || info.baseActivity.toString().indexOf(className) >= 0) {
                return true;
            }

        }
        return false;
    }


    // Waits for HomeActivity to come up, giving up after 10 attempts
    public final void retryOpen(final Uri data){
        LogUtils.logPair("DynamicLinkActivity", "openDeepLink loopCheck"  );
        retryCount ++ ;
        if ( retryCount  > 10 ){
            finish();
            return;
        }
        // new Handler() binds to the calling thread's Looper, so each check runs 500 ms later on
        // that same thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                openHomeOrRetry(data);
            }
        }, 500);
    }

    /**
     * HomeActivity is started before the earlier running check is acted on. If it was already
     * running, this activity finishes at once; otherwise polling waits for it to appear.
     */
    public final void openDynamicLink(Uri data){
        if ( data.getQueryParameter("code") != null ) {
            try {
                boolean isrun = isActivityRunning(this , getApplicationContext().getPackageName() + ".HomeActivity");
                Intent HomeIntent = new Intent(this , HomeActivity.class );
                HomeIntent.putExtra("dynamic_link" , data.toString() );
                startActivity(HomeIntent);
                if( isrun == false )
                    retryOpen(data);
                else
                    finish();
            } catch (Exception e) {
                Analytics.logError(this , e.getMessage() );
                e.printStackTrace();
            }
        }else{
            LogUtils.logPair("DynamicLinkActivity", "openDeepLink Deep link received - " + data );
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);
        getTheme().applyStyle( R.style.AppTheme , true);

        Intent intent = getIntent();
        if( intent != null && intent.getData() != null ) {
            // The success listener is scoped to this activity, so the Tasks API drops it when the
            // activity stops. The failure listener is not scoped; it shows the error as a toast,
            // then finishes.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, pendingDynamicLinkData -> handleDynamicLink(pendingDynamicLinkData))
                    .addOnFailureListener(e -> { showError(e); finish(); });
        }else{
            LogUtils.logPair("DynamicLinkActivity" , "finish" );
            finish();
        }

    }

}
