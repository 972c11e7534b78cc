/*
 * Fetches a page's rendered text by loading it into a hidden, JavaScript-enabled WebView. load
 * posts the URL onto the main thread and stores the single pending Callback. When the page
 * finishes, a script reads the body text. deliverText decodes the text, trims it and truncates it
 * before calling onLoadResult. A main-frame error goes through fail instead. Both paths clear
 * callback first, so each load gets at most one reply. stopLoading and destroy drop the callback
 * at once and do the WebView work later on the main thread.
 */
package com.telvemex.soundrecorder.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;

/**
 * Loads a web page in a WebView that is never shown and hands on the page's visible text, for
 * example a search results page whose text a language model then answers from. One page at a
 * time; the WebView lives on the main thread.
 */
public class WebScraper {
    private static final String TAG = "WebScraper";

    /**
     * The page text handed on is cut to this length, which keeps the model request small.
     */
    private static final int MAX_TEXT_LENGTH = 8000;

    /**
     * Returns the body's innerText, or an empty string when the document has no body, which
     * deliverText then reports as a failure.
     */
    private static final String TEXT_SCRIPT = "(function(){return document.body ? document.body.innerText : '';})()";

    public interface Callback {
        void onLoadResult(String result);

        void onLoadFail(String msg);
    }

    /**
     * Every WebView call is posted here because WebView must be used on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WebView webView;

    private Callback callback;

    /**
     * volatile because isLoading may be read from other threads, while load, the page client and
     * stopLoading write it.
     */
    private volatile boolean loading = false;

    /**
     * Base address of the web search; the system property com.elvator.search.server points it
     * elsewhere.
     */
    public static String getSearchServer() {
        return System.getProperty("com.elvator.search.server", "https://www.bing.com/");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebScraper(Context context) {
        // The application context keeps the WebView from holding on to an Activity.
        webView = new WebView(context.getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A null callback means the load was stopped, destroyed or already answered, so
                // the text is not extracted.
                if (callback == null) {
                    return;
                }
                // evaluateJavascript hands back the script's result as JSON-encoded text;
                // deliverText decodes it.
                view.evaluateJavascript(TEXT_SCRIPT, value -> deliverText(value));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on images or scripts inside the page are ignored; only a main-frame
                // failure ends the load.
                if (request.isForMainFrame()) {
                    fail(String.valueOf(error.getDescription()));
                }
            }
        });
    }

    /**
     * Loads url; the page's text then goes to callback.onLoadResult, or a failure to onLoadFail.
     */
    public void load(final String url, final Callback callback) {
        mainHandler.post(() -> {
            // After destroy has run, a load is answered with error_no_result straight away.
            if (webView == null) {
                callback.onLoadFail(VoiceService.getString(StringRes.error_no_result));
                return;
            }
            // A new load replaces any pending callback, and the replaced one is never called.
            this.callback = callback;
            loading = true;
            webView.loadUrl(url);
        });
    }

    private void deliverText(String value) {
        // callback is cleared before the reply is sent, so a late onPageFinished or error for the
        // same load finds null and stays silent.
        Callback current = callback;
        if (current == null) {
            return;
        }
        callback = null;
        loading = false;
        String text = null;
        try {
            // The script's result comes as a JSON string literal.
            text = JSON.parseObject("{\"t\":" + value + "}").getString("t");
        } catch (Exception e) {
            Log.e(TAG, "unreadable page text", e);
        }
        if (text == null || text.trim().isEmpty()) {
            current.onLoadFail(VoiceService.getString(StringRes.error_no_result));
            return;
        }
        text = text.trim();
        // For example, a 12000-character page is cut to its first 8000 characters.
        if (text.length() > MAX_TEXT_LENGTH) {
            text = text.substring(0, MAX_TEXT_LENGTH);
        }
        current.onLoadResult(text);
    }

    private void fail(String message) {
        Callback current = callback;
        callback = null;
        loading = false;
        if (current != null) {
            current.onLoadFail(message);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Stops the page being loaded; its callback is not called.
     */
    public void stopLoading() {
        // The callback is cleared right away on the calling thread, before the posted stop runs.
        callback = null;
        loading = false;
        mainHandler.post(() -> {
            if (webView != null) {
                webView.stopLoading();
            }
        });
    }

    public void destroy() {
        callback = null;
        loading = false;
        mainHandler.post(() -> {
            if (webView != null) {
                webView.destroy();
                // Once webView is null, load fails at once and stopLoading does nothing.
                webView = null;
            }
        });
    }
}
