/*
 * Asks the music app to search for and play a song by singer and title through a service start,
 * then posts a success message. If starting the service throws any exception, it opens a market
 * search for the music app instead.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Intent;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.skill.DeviceUtil2;

import lombok.Data;

/**
 * 播放音乐
 */
@Data
public class PlayMusicAction extends BaseAction {

    private String singer;
    private String song;

    @Override
    public void perform() {
        try {
            Intent intent = new Intent("com.elvator.dmvoice.searchmusic");
            intent.setPackage("com.elvator.music.kc");
            intent.putExtra("searchType", 0);
            // singer and song may each be null; both are passed as extras unchanged.
            intent.putExtra("singer", singer);
            intent.putExtra("songname", song);
            VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent);
            postDoneEvent(getString(StringRes.play_music_ok), "#00CED1");
        } catch (Exception e) {
            DeviceUtil2.searchAppInMarket(getString(StringRes.dm_music));
        }
    }
}
