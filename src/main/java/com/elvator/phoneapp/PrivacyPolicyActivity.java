/*
 * Shows a web page in a WebView. start() passes a URL in the "show_url" extra; without one, the
 * activity loads a privacy page under a base read from a system property. The WebViewClient routes
 * links, back steps through WebView history before leaving, and the action-bar item with id
 * 16908332 closes the activity.
 */
package com.elvator.phoneapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvator.phoneapp.kc.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onResume() {
        // Runs before super.onResume; the call is skipped when the accessibility service has no
        // instance.
        MyAccessibilityService service = MyAccessibilityService.getInstance();
        if (service != null) {
            service.requestSwallowEvents(true);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra("show_url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.webView = (WebView) findViewById(R.id.webview);
        String url = getIntent().getStringExtra("show_url");
        if (TextUtils.isEmpty(url)) {
            // The path is appended directly to the base, so a property value must end with a
            // slash.
            url = System.getProperty("com.elvator.docs.server", "https://docs.example/") + "privacy/screenreader.html";
        }
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(2);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url2) {
                Log.e("Util_", "访问的url地址：" + url2);
                if (url2.startsWith("alipays:") || url2.startsWith("alipay") || url2.startsWith("weixin://wap/pay?")) {
                    // A failure to start the intent, for example when no app handles the scheme,
                    // is ignored, and the link still counts as handled.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url2));
                        PrivacyPolicyActivity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url2.startsWith("http") || url2.startsWith("https")) {
                    view.loadUrl(url2);
                    return true;
                } else {
                    return true;
                }
            }
        });
        this.webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        if (mi.getItemId() != 16908332) {
            return super.onOptionsItemSelected(mi);
        }
        finish();
        return true;
    }
}
