/*
 * Tracks call state for one SIM slot on API 22, binding itself to that slot's subscription by
 * writing PhoneStateListener's hidden mSubId field through reflection at construction. When a call
 * rings, it builds a label from the operator name and a card string, and passes that label with
 * the incoming number to CallStateMonitor. Every state change then asks the service to schedule a
 * refresh.
 */
package com.google.android.marvin.talkback;

import android.accessibilityservice.AccessibilityService;
import android.telephony.PhoneStateListener;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SubscriptionHelper;

import java.lang.reflect.Field;

public class SimCallStateListenerForSDK22  extends PhoneStateListener {
    private final MyAccessibilityService mService;
    private final CallStateMonitor callStateMonitor;
    private final Field subIdField;
    private int state;
    private final int slot;

    public SimCallStateListenerForSDK22(MyAccessibilityService mService, CallStateMonitor callStateMonitor, int slot) {
        this.state = 0;
        // The reflective lookup returns null when the field is absent, and the constructor then
        // throws instead of producing an unbound listener.
        this.subIdField = this.getDeclaredField(PhoneStateListener.class, "mSubId");
        this.mService = mService;
        this.callStateMonitor = callStateMonitor;
        this.slot = slot;
        if (this.subIdField == null) {
            throw new UnsupportedOperationException();
        } else {
            if (!this.subIdField.isAccessible()) {
                this.subIdField.setAccessible(true);
            }
           // Bind this listener to the subscription of the given SIM slot through the hidden field
           this.setFieldValue(SimCallStateListenerForSDK22.this, this.subIdField, SubscriptionHelper.getSubscriptionIdForSlot(mService, slot));
        }

    }
    @SuppressWarnings("unchecked")
    private Field getDeclaredField(@SuppressWarnings("rawtypes") Class clazz, String fieldName) {
        // A null class or an empty name returns null without a lookup, and so does any lookup
        // exception.
        if (clazz != null && fieldName.length() != 0) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        this.state = state;
        // 1 is TelephonyManager.CALL_STATE_RINGING.
        if (state == 1) {
            int slot = this.slot;
            int id = SubscriptionHelper.getSubscriptionIdForSlot(this.mService, slot);
            // -1 means this slot has no subscription, so the label names the other slot (0 becomes
            // 1, 1 becomes 0).
            if(id == -1) {
                slot = 1 - this.slot;
            }
            String callState = this.callStateMonitor.getNetworkOperateName(this.mService, slot) + (slot == 0 ? this.mService.getString(R.string.as_soon_as_the_card) : this.mService.getString(R.string.card_from_card_two));
            this.callStateMonitor.reportFromCallStateListener(callState, incomingNumber);
        }

        // This runs on every state change, not only when the phone rings.
        this.mService.scheduleRefresh();
    }

    public void setFieldValue(Object object, Field field, Object value) {
        if(field == null) {
            return;
        }
        try {
            // Failures are printed and swallowed, which leaves the field unchanged.
            field.set(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
