/*
 * Queues one file download with the system DownloadManager and reports its completion through a
 * callback. download stores the callback and its data, registers a completion receiver on the
 * service context, enqueues the request and remembers its id. The receiver checks each completion
 * broadcast's id against that stored id. The singleton holds one id, one callback and one data
 * value, so a new download replaces the previous one's, and a completion for the earlier id no
 * longer matches.
 */
package com.elvator.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.elvator.dmvoice.VoiceService;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadManage {
    private static DownloadManage sInstance;
    /**
     * Read once, when the singleton is created; download and registerReceiver calls from download
     * both use this context.
     */
    private Context context = VoiceService.getContext();
    private DownloadManager downloadManager;
    private long downloadId; //记录下载任务id
    private DownloadCompleteBroadcast receiver;//下载完成广播接收者
    private DownloadCallback callback;//下载完成回调

    private String callbackData;

    public interface DownloadCallback {
        void onComplete(String data);
    }

    public class DownloadCompleteBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收下载完成广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //下载完成的任务id与当前id一致时回调并注销广播
                long downloadCompleteId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1l);
                // Completion broadcasts carry the finished download's id (-1 when absent), so only
                // the id stored by the latest download fires the callback.
                if (downloadId == downloadCompleteId) {
                    if(callback !=null) {
                        callback.onComplete(callbackData);
                        // The receiver is dropped once the callback has run; the next download
                        // registers a fresh one.
                        unregisterReceiver(context);
                    }
                }
            }

        }
    }

    //获取实例
    public static DownloadManage getInstance(){
        if (sInstance == null)
        {
            sInstance = new DownloadManage();
        }
        return sInstance;
    }

    /**
     * 注册下载完成广播接收者
     */
    public void registerReceiver(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Any earlier receiver is removed first, so at most one stays registered.
        unregisterReceiver(context);
        receiver = new DownloadCompleteBroadcast();
        context.registerReceiver(receiver, intentFilter );
    }

    /**
     * 下载文件
     * @param url
     * @param saveFile
     */
    public void download(String url, File saveFile, String title, DownloadCallback callback,String data){
        this.callback = callback;
        this.callbackData = data;
        // Called before the request is built and enqueued, and registerReceiver first removes any
        // receiver left by an earlier download.
        registerReceiver(context);
        //创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(title);
        request.setDescription("正在下载");
        // The manager writes to the given File as a file URI rather than to a directory it
        // chooses.
        request.setDestinationUri(Uri.fromFile(saveFile));
        request.setAllowedOverRoaming(true);

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载任务放入到队列中，然后在广播接收器中接收完成的任务
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * 注销下载广播
     */
    public void unregisterReceiver(Context context){
        // The null check lets this run when nothing is registered, as happens on the first
        // download, and clearing the field keeps a second call from unregistering twice.
        if(receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
