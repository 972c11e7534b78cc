/*
 * Winds down the voice assistant. releaseAll frees the cue sounds after a request, and shutdown
 * stops every part in turn and finally stops the voice service.
 */
package com.elvator.dmvoice;

import android.content.Context;
import android.content.Intent;

import com.elvator.dmvoice.semantic.AudioPlayer;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.dmvoice.sound.DistinguishSoundEffects;
import com.telvemex.soundrecorder.conversation.MultiTurnConversationHandler;
import com.telvemex.soundrecorder.http.AiService;
import com.telvemex.soundrecorder.http.HttpMethods;
import com.telvemex.soundrecorder.speech.TTSService;

/**
 * Ends the voice assistant's work: releaseAll after each finished request, shutdown when the
 * voice screen is asked to clear everything.
 */
public class VoiceManager2 {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final VoiceManager2 instance = new VoiceManager2();

    public static VoiceManager2 getInstance() {
        return instance;
    }

    /**
     * Frees the recognition cue sounds a finished request loaded. The reply being spoken and any
     * audio the request started keep going.
     */
    public void releaseAll() {
        DistinguishSoundEffects.release();
    }

    /**
     * Stops everything the voice assistant is doing: recording and recognition, a streamed answer
     * and its speech, the dialogue it waits on and the audio it plays. The voice service then no
     * longer runs on its own, only while the voice screen is bound to it.
     */
    public void shutdown(Context context) {
        // The network requests are cancelled first, so no late answer can start new speech while
        // the rest is being stopped.
        HttpMethods.getInstance().cancel();
        AiService.getInstance().cancel();
        TTSService.getInstance().clear();
        VoiceService.getInstance().stopSpeak();
        // The dispatcher and the multi-turn dialogue are reset before audio is released, so
        // nothing still waiting on them starts playback again.
        SemanticDispatcher.getInstance().reset();
        MultiTurnConversationHandler.getInstance().stopMultiTurnConversation();
        AudioPlayer.getInstance().release();
        releaseAll();
        // Stops the service explicitly; a binding from the voice screen can still keep it alive.
        context.stopService(new Intent(context, DMVoiceService.class));
    }
}
