/*
 * Starts one media scan per start command and counts the scans in flight, stopping the service
 * with the start id once the count is back at zero.
 */
package com.elvator.market.providers.downloads;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Adds a downloaded file (extra "path") to the media store, then stops when no scan is left.
 */
public class ScanningProgress extends Service {
    /**
     * Count of scans not yet reported back; it is changed only on the main thread.
     */
    private int scanning;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String path = intent == null ? null : intent.getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            // stopSelf with a start id is ignored when a newer start has been delivered, so a
            // start without a path cannot stop scans that were begun later.
            stopIfIdle(startId);
            return START_NOT_STICKY;
        }
        scanning++;
        MediaScannerConnection.scanFile(this, new String[] { path }, null, (scannedPath, uri) -> {
            // The callback comes on a binder thread; the count is kept on the main thread.
            new android.os.Handler(getMainLooper()).post(() -> {
                scanning--;
                stopIfIdle(startId);
            });
        });
        return START_NOT_STICKY;
    }

    private void stopIfIdle(int startId) {
        if (scanning <= 0) {
            stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
