/*
 * Checks two answers the voice assistant gives by itself: a fixed reply for a phrase from its
 * reply list, and the help menu after five misses in a row. The first test listens on RxBus for a
 * PROMPT reply carrying the listed text; the second sends five empty results and follows the
 * launch trampoline to the voice menu.
 */
package com.elvator.dmvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvator.dmvoice.eventbus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice assistant answers a command of its reply list with that list's reply, and five
 * requests in a row that it does not understand open its help menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceHelpAfterMissesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCommandOfTheReplyListGetsItsReply() {
        List<VoiceRequest> requests = new ArrayList<>();
        // Subscribes before init and dispatch so that no reply posted during them is missed.
        rx.Subscription s = RxBus.getInstance().observeType(VoiceRequest.class).subscribe(requests::add);
        VoiceService.getInstance().init(app);
        VoiceService.getInstance().dispatch("你是谁");
        shadowOf(Looper.getMainLooper()).idle();
        s.unsubscribe();
        // The reply is posted as a PROMPT, not a finished reply.
        assertTrue(requests.stream().anyMatch(r -> r.getStatus() == VoiceState.PROMPT && "我是你的语音助手。".equals(r.getText())));
    }

    @Test
    public void theFifthMissInARowOpensTheVoiceHelp() {
        // The voice service has to run for the misses to be counted and the help launched.
        Robolectric.setupService(DMVoiceService.class);
        shadowOf(app).clearNextStartedActivities();
        Intent launch = null;
        for (int miss = 1; miss <= 5; miss++) {
            // Checked before each miss: misses 1 to 4 must not open anything.
            assertNull("miss " + miss, launch);
            // The recogniser hands on an empty result: the assistant answers that it did not understand.
            VoiceService.getInstance().dispatch("");
            // Idling 30 seconds of main-looper time lets any delayed reply or launch run before
            // the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            launch = shadowOf(app).getNextStartedActivity();
        }
        // The service starts its launch trampoline, which opens the voice menu in help mode.
        Activity trampoline = Robolectric.buildActivity(LaunchHelper.class, launch).setup().get();
        Intent help = shadowOf(trampoline).getNextStartedActivity();
        // The trampoline opens the voice menu screen with help set to true.
        assertEquals("com.elvator.settings.activity.DMVoiceMenuActivity", help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra("help", false));
    }
}
