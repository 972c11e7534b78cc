/*
 * Broadcast receiver that turns four intent actions into voice-service side effects. A music
 * broadcast builds a now-playing text and caches it under musicMessage in the service's prefix
 * cache. A failed stock search, or a location result without an address, schedules a spoken prompt
 * one second later through showDelayedPrompt. A connectivity change queries the active network.
 */
package com.elvator.dmvoice.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;

public class MessageReceive extends BroadcastReceiver {

    private Handler handler = new Handler();

    /**
     * The Runnable runs on the looper of the thread that built this receiver's Handler, 1000 ms
     * after the broadcast.
     */
    private void showDelayedPrompt(final String str) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VoiceRequestFactory.send(VoiceState.PROMPT, str);
            }
        }, 1000);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.elvator.dmvoice.musicMessage")) {
            String songName = intent.getStringExtra("musicName"); //歌名
            String singer = intent.getStringExtra("songName"); //歌手名字
            // A missing singer extra shows up as the literal text null, because string
            // concatenation renders a null reference that way.
            String message = "您当前播放的歌曲信息为: \n歌手名:" + (singer == null ? null : singer)
                    + " \n歌曲名:" + songName;
            VoiceService.getInstance().getPrefixCache().put("musicMessage", message);
        }
        else if ("com.elvator.dmvoice.searchstock".equals(intent.getAction())) {
            // Defaulting to true means a broadcast without the success extra counts as success and
            // stays silent.
            if (!intent.getBooleanExtra("success", true)) {
                showDelayedPrompt("没有找到该股票！");
            }
        }
        else if ("com.elvator.dmvoice.currentPoi".equals(intent.getAction())) {
            // Any exception from reading or parsing current_poi ends in the catch, which gives the
            // same failure prompt as an empty addr.
            try {
                JSONObject obj = JSON.parseObject(intent.getStringExtra("current_poi"));
                String addr = obj.getString("addr");
                if (TextUtils.isEmpty(addr)) {
                    showDelayedPrompt("网络定位失败");
                }
            }
            catch (Exception e) {
                showDelayedPrompt("网络定位失败");
            }
        }
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager ConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectionManager.getActiveNetworkInfo();
        }
    }
}
