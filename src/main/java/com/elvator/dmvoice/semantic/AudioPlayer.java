/*
 * Singleton that streams audio URLs with ijkplayer and moves to the next item of an
 * EntityListCommand when a track ends. play takes audio focus, creates the player once or resets
 * it, sets stream options and prepares asynchronously; onPrepared then starts output. Progress is
 * a plain int: 1 on prepare or resume, 2 on pause, 3 on error, 0 on completion or release. Focus
 * loss mutes the running player instead of pausing it, and focus gain restores full volume.
 */
package com.elvator.dmvoice.semantic;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.skill.EntityListCommand;
import com.elvator.support.Fusion;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioPlayer implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {
    private IjkMediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private EntityListCommand callback;
    /**
     * Runs once, when the class first loads, because instance below is built eagerly;
     * VoiceService's context must already exist then, since getAudioManager reads it.
     */
    public AudioPlayer() {
        getAudioManager().abandonAudioFocus(this);
        getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private static final AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Undoes the mute applied in onAudioFocusChange; any setVolume failure is ignored.
     */
    private void restoreVolume() {
        if( mediaPlayer != null ) {
            try {
                mediaPlayer.setVolume(1, 1);
            } catch( Exception e) {}
        }
    }

    private int playState;

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * The callback is replaced before the empty-URL check, so an empty URL still changes what
     * onCompletion advances, yet plays nothing.
     */
    public void play(String url, EntityListCommand callback) {
        this.callback = callback;
        if( Fusion.isEmpty(url)) {
            return;
        }
        getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            // One player serves every call, with this object registered for all four callbacks;
            // later calls reset it so a new data source can be set.
            if( mediaPlayer == null ) {
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
            }
            else {
                mediaPlayer.reset();
            }
            // Format options must be set before prepareAsync: reconnect asks the demuxer to
            // reconnect dropped streams and user_agent sets the HTTP header.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent",
                    "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:84.0) Gecko/20100101 Firefox/84.0");
            mediaPlayer.setDataSource(url);
            // Returns at once; playback begins in onPrepared, and any exception thrown in this
            // block is only printed.
            mediaPlayer.prepareAsync();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AudioManager getAudioManager() {
        if( audioManager == null) {
            audioManager = (AudioManager) VoiceService.getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public boolean canResume() {
        int playState = getPlayState();
        // True for every value this class sets except 1, that is whenever the player is not
        // playing.
        return playState == 3 || playState == 0 || playState == 2;
    }

    public void pause() {
        // Only a playing player is paused, so the state stays unchanged otherwise.
        if( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();
            setPlayState(2);
        }
    }

    public void release() {
        if( mediaPlayer != null ) {
            setPlayState(0);
            mediaPlayer.reset();
            mediaPlayer.release();
            if( audioManager != null ) {
                audioManager.abandonAudioFocus(this);
            }
            // Nulling both fields makes the next play build a new player and fetch the audio
            // manager again.
            audioManager = null;
            mediaPlayer = null;
            IjkMediaPlayer.native_profileEnd();
        }
    }

    public void resume() {
        if( mediaPlayer != null ) {
            // Starts regardless of the stored state; after release the null player makes this a
            // no-op.
            mediaPlayer.start();
            setPlayState(1);
        }
    }

    @Override
    public void onAudioFocusChange(int i) {
        switch( i ) {
            case AudioManager.AUDIOFOCUS_GAIN:
                restoreVolume();
                break;
            // All three loss kinds only mute the player; it keeps running, so the position
            // advances while silent.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("Util2", "Enter into this onAudioFocusChange and this focusChange is:" + i);
                if( mediaPlayer != null && mediaPlayer.isPlaying() ) {
                    try {
                        mediaPlayer.setVolume(0, 0);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        setPlayState(0);
        // Advancing is left to the callback; with no callback or no next item, playback stops at
        // state 0.
        if( callback != null && callback.hasNext() ) {
            callback.next();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        setPlayState(3);
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        setPlayState(1);
        mediaPlayer.start();
    }
}
