/*
 * Stands in for the player of an outside media player library (native, not served by any
 * registry). It hands every call on to the platform's android.media.MediaPlayer, which needs no
 * native library of its own.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Forwards every call to one platform MediaPlayer created with this object, and wraps each
 * listener so its callbacks receive this wrapper instead of the platform player. Passing null
 * clears the platform listener. Unlike the library's native player, it decodes nothing itself, so
 * what plays is whatever the platform player supports.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /** Options for the demuxer and the network. */
    public static final int OPT_CATEGORY_FORMAT = 1;

    private final MediaPlayer mPlayer = new MediaPlayer();

    public IjkMediaPlayer() {
    }

    /** Loads the player's native libraries. The platform player is built in; nothing to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** Starts native profiling. The platform player has none. */
    public static void native_profileBegin(String libName) {
    }

    /** Ends native profiling. The platform player has none. */
    public static void native_profileEnd() {
    }

    /** Sets a player option. The platform player takes no such options, so it is dropped. */
    public void setOption(int category, String name, long value) {
    }

    /** Sets a player option. The platform player takes no such options, so it is dropped. */
    public void setOption(int category, String name, String value) {
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mPlayer.setOnBufferingUpdateListener(listener == null ? null
                : new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
                    }
                });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    /** The path or URL to play. */
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    public void reset() {
        mPlayer.reset();
    }

    public void release() {
        mPlayer.release();
    }
}
