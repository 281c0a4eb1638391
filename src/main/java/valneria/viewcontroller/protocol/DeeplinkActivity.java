/*
 * Acts as a pass-through screen for VIEW links. onCreate hands the intent's data URI to
 * handleDeepLink and then closes itself. A link whose url query parameter decodes to an address
 * accepted by WebLoader.isAuthHost opens in WebViewController. A sectionid parameter, or any other
 * link, is only logged.
 */
package valneria.viewcontroller.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lib.valneria.R;

import valneria.utils.PrefUtils;
import analytics.Analytics;
import valneria.utils.LogUtils;
import valneria.viewcontroller.WebViewController;
import app.feature.WebLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DeeplinkActivity extends Activity {

    /**
     * The url parameter is tested first, so a link carrying both url and sectionid opens the page
     * and ignores sectionid.
     */
    public void handleDeepLink(Uri data){
        LogUtils.logPair("DeeplinkActivity", "openDeepLink" );

        if ( data.getQueryParameter("url") != null ) {
            String url = data.getQueryParameter("url");
            LogUtils.logPair("DeeplinkActivity", "openDeepLink url=" + url );
            String decoded_url = null;
            try {
                // getQueryParameter already returns a decoded value, and this decodes it a second
                // time. The host check below runs on this result, so the address that is checked
                // is the same one handed to the web view.
                decoded_url = URLDecoder.decode(url, "UTF-8");
                // Only the app's own sites open in its web view.
                if (!WebLoader.isAuthHost(decoded_url)) return;
                Intent webintent = new Intent(this, WebViewController.class);
                webintent.putExtra("KEYS_URL", decoded_url );
                webintent.putExtra("KEYS_TITLE", "Money x 生活市集");
                webintent.putExtra("deeplink_url", decoded_url );
                startActivity(webintent);
            } catch (UnsupportedEncodingException e) {
                Analytics.logError(this , e.getMessage() );
                e.printStackTrace();
            }
        } else if ( data.getQueryParameter("sectionid") != null ) {
            LogUtils.logPair("DeeplinkActivity", "openDeepLink sectionid=" + data.getQueryParameter("sectionid") );
        } else {
            LogUtils.logPair("DeeplinkActivity", "openDeepLink Deep link received - " + data);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);
        Intent intent = getIntent();

        // The intent needs both a data URI and ACTION_VIEW. Any other intent opens nothing.
        if( intent != null && intent.getData() != null ){
            String action = intent.getAction();
            if ( action != null && action.equals(Intent.ACTION_VIEW) ) {
                handleDeepLink(intent.getData());
            }
        }else{
            LogUtils.logPair("DeeplinkActivity" , "finish" );
        }
        // finish runs on every path, including after startActivity, so this screen never stays in
        // the back stack.
        finish();
    }

}
