/*
 * Shows the privacy policy in a WebView under a progress dialog that closes when a page finishes
 * loading. With a network it loads the remote policy page. Without one it loads a bundled asset
 * copy and shows a toast asking for a connection. Load errors appear as toasts, and the back
 * button acts like the system back key.
 */
package com.fenlario.miniouswp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenlario.miniouswp.helper.NetworkUtils;

public class PrivacyPolicyActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // The dialog is final so the WebViewClient below can dismiss it from onPageFinished.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");

        WebView view = findViewById(R.id.webView1);
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            // Serves both the remote page and the asset copy, so either load ends the dialog when
            // it completes.
            public void onPageFinished(WebView view, String url) {
                progress.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                Toast.makeText(PrivacyPolicyActivity.this, description,
                        Toast.LENGTH_SHORT).show();
            }
        });

        if (NetworkUtils.isNetworkAvailable(this)) {
            progress.show();
            // Only an exception thrown by loadUrl itself lands here. The dialog is dismissed so it
            // does not stay up when no page load began.
            try {
                view.loadUrl("http://policy.example/");
            } catch (Exception e) {
                progress.dismiss();
            }
        } else {
            progress.show();
            try {
                view.loadUrl("file:///android_asset/Privacypolicy.html");

            } catch (Exception e) {
                progress.dismiss();
            }
            Toast.makeText(getApplicationContext(),
                    "Please connect to internet! ", Toast.LENGTH_SHORT).show();
        }
    }
}
