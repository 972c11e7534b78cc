/*
 * Keeps the battery level in percent from battery-changed broadcasts and gives sound-and-speech
 * announcements for charging start, full charge and low battery. The flags make the low warning
 * fire once per drop and the full announcement once per time on the charger. announce drops every
 * announcement while a call is ringing or active.
 */
package com.elvator.phoneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.elvator.phoneapp.kc.R;

/**
 * Follows the battery: keeps the level for status reports, announces charging start and full
 * charge, and warns once when the level drops to the low mark (setting BatteryLowRemind). Nothing
 * is announced during a call.
 */
public class BatteryMonitor extends BroadcastReceiver {

    /** Level in percent at and below which the low-battery warning is given. */
    private static final int LOW_BATTERY_LEVEL = 15;

    private final MyAccessibilityService mService;
    private final TelephonyManager mTelephonyManager;

    /** Last level in percent, -1 before the first report. */
    private int mBatteryLevel = -1;
    /**
     * Cleared whenever the phone is plugged in or above the low mark, so the warning can fire
     * again after the level recovers and drops once more.
     */
    private boolean mLowWarned = false;
    /**
     * Cleared only when unplugged, so "full" is announced once per time on the charger.
     */
    private boolean mFullAnnounced = false;

    public BatteryMonitor(MyAccessibilityService service, TelephonyManager telephonyManager) {
        mService = service;
        mTelephonyManager = telephonyManager;
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so a receiver registered with this filter gets the current
     * state at once.
     */
    public IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    /**
     * Battery level in percent, -1 while unknown.
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            final boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            // Reports without a level or with a scale of 0 or less are ignored, which also avoids
            // dividing by zero.
            if (level < 0 || scale <= 0) {
                return;
            }
            // Integer division truncates: level 45 on scale 200 gives 22, and 199 on 200 gives 99.
            mBatteryLevel = level * 100 / scale;

            // At 15 % unplugged the warning fires; at 16 %, or at any level while plugged, the
            // flag is reset.
            if (plugged || mBatteryLevel > LOW_BATTERY_LEVEL) {
                mLowWarned = false;
            } else if (!mLowWarned) {
                mLowWarned = true;
                // The flag is set before the setting is read, so with the setting off the warning
                // for this drop is still used up.
                if (Config.getInstance().GBool("BatteryLowRemind", true)) {
                    announce(R.id.sounds_battery_low, R.string.low_battery_alert);
                }
            }

            if (plugged && status == BatteryManager.BATTERY_STATUS_FULL) {
                if (!mFullAnnounced) {
                    mFullAnnounced = true;
                    announce(R.id.sounds_charging_completed, R.string.charging_complete);
                }
            } else if (!plugged) {
                mFullAnnounced = false;
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            // Every power-connected broadcast is announced; unlike the other two announcements, it
            // has no flag to stop repeats.
            announce(R.id.sounds_charging_starts, R.string.charging);
        }
    }

    private void announce(int soundId, int textId) {
        // A null TelephonyManager means announcements are never held back. Any state other than
        // idle, ringing or in a call, stops both sound and speech.
        if (mTelephonyManager != null && mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        PhoneApp.getFeedbackController().playAuditory(soundId);
        SpeakServiceForApp.speakNow(mService.getString(textId));
    }
}
