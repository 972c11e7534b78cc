/*
 * Keeps one process-wide WebScraper. init builds it from a Context, getWebScraper returns it, and
 * it is null before init or after destroy. destroy tears it down and drops the reference. Calling
 * init again replaces the reference without destroying the previous one.
 */
package com.telvemex.soundrecorder.view;

import android.content.Context;
import android.util.Log;

import com.telvemex.soundrecorder.http.WebScraper;

public class WebScraperInstance {
    private WebScraper webScraper;

    private WebScraperInstance() {
    }

    private static class SingletonHolder {
        private static final WebScraperInstance INSTANCE = new WebScraperInstance();
    }

    public static WebScraperInstance getInstance() {
        return WebScraperInstance.SingletonHolder.INSTANCE;
    }

    public void destroy() {
        if (webScraper != null) {
            webScraper.destroy();
            webScraper = null;
        }
    }

    public WebScraper getWebScraper() {
        return webScraper;
    }

    public void init(Context context) {
        webScraper = new WebScraper(context);
        Log.d("Util_", "init WebScraper");
    }
}
