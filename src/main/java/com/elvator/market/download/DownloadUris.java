/*
 * Holds the content addresses of the download table, which DownloadProvider's matcher recognizes
 * and row addresses extend.
 */
package com.elvator.market.download;

import android.net.Uri;

/**
 * Addresses of the market's download table (DownloadProvider). A row's address is one of these
 * with the row id appended; content observers of CONTENT_URI hear about every row.
 */
public class DownloadUris {
    /**
     * This must match the authority used in DownloadProvider's uriMatcher, or every provider call
     * on these addresses is rejected as unknown.
     */
    public static final String AUTHORITY = "com.elvator.phoneapp.kc.downloads";

    /**
     * The downloads of this app.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

    /**
     * Every download row.
     */
    public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");
}
