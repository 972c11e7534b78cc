/*
 * Stands in for the player interface of an outside media player library (native, not served by
 * any registry): the listeners a player reports to.
 */
package tv.danmaku.ijk.media.player;

/**
 * Only listener callbacks here; the library's interface also declares playback methods.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        /** Returns whether the error was handled. */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
