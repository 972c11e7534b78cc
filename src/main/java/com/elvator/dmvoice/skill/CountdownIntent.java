/*
 * Turns countdown and stopwatch operations into intents for a separate app's countdown service,
 * sent through VoiceService with its authorization wrapper. Most operations map to an integer type
 * code, while starting a countdown sends a minutes value instead.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;

import com.elvator.dmvoice.VoiceService;
import com.elvator.support.Fusion;

public class CountdownIntent extends BaseIntent {
    /**
     * Returns defaultValue when intStr is null or not an integer, since any exception is
     * swallowed.
     */
    private int parseIntOrDefault(String intStr, int defaultValue) {
        int interval = defaultValue;
        try {
            interval = Integer.valueOf(intStr);
        } catch (Exception e) {
        }
        return interval;
    }

    private String sendCountdownCommand(Context context, int type) {
        Intent intent = new Intent("com.elvator.dmvoice.countdown");
        intent.putExtra("setType", type);
        intent.setPackage("com.elvator.phoneapp.kc");
        VoiceService.getInstance().startServiceWithAuth(context, intent);
        return "";
    }

    @Override
    public String describe(Context context) {
        // Each known operation picks a type code; anything unmatched sends -1.
        int type = 1;
        if ("resumeCountdown".equals(this.operation)) {
            type = 2;
        } else if ("pauseCountdown".equals(this.operation)) {
            type = 1;
        } else if ("stopCountdown".equals(this.operation)) {
            type = 3;
        } else if ("overplusTime".equals(this.operation)) {
            type = 9;
        } else if ("beginCountdown".equals(this.operation) ||
                "CountdownWithTime".equals(this.operation)) {
            // The duration is read as seconds and rounded up to whole minutes: 90 gives 2, a
            // non-numeric value gives 60/60 = 1, and an empty value gives 60 minutes; 0 or a
            // negative value is raised to 1 below.
            String durationStr = result.getParam("duration");
            int duration;
            duration = Fusion.isEmpty(durationStr) ? 60 :
                            (int)Math.ceil(parseIntOrDefault(durationStr, 60) / 60.0);

            duration = duration > 0 ? duration : 1;

            Intent intent = new Intent("com.elvator.dmvoice.countdownwithminutes");
            intent.setPackage("com.elvator.phoneapp.kc");
            intent.putExtra("minutes", duration);
            VoiceService.getInstance().startServiceWithAuth(context, intent);
            return "";
        } else if ("beginTimeKeeping".equals(this.operation)) {
            type = 5;
        } else if ("pauseTimeKeeping".equals(this.operation)) {
            type = 6;
        } else if ("resumeTimeKeeping".equals(this.operation)) {
            type = 7;
        } else if ("stopTimeKeeping".equals(this.operation)) {
            type = 8;
        } else {
            type = -1;
        }

        return sendCountdownCommand(context, type);
    }
}
