/*
 * Finds the subscription id of the active subscription in a SIM slot by calling
 * SubscriptionManager.from, getActiveSubscriptionInfoForSimSlotIndex and getSubscriptionId through
 * reflection.
 */
package com.elvator.settings;

import android.content.Context;

import java.lang.reflect.Method;

public class SubscriptionHelper {
	public static int getSubscriptionIdForSlot(Context context, int slotId) {
        try {
            Class smCls = Class.forName("android.telephony.SubscriptionManager");
            Method fromMethod = smCls.getMethod("from", Context.class);
            Object sm = fromMethod.invoke(null, context);
            Method getActiveSubscriptionInfoForSimSlotIndexMethod = smCls.getMethod("getActiveSubscriptionInfoForSimSlotIndex", int.class);
            Object subscriptionInfo = getActiveSubscriptionInfoForSimSlotIndexMethod.invoke(sm, slotId);
            Class sicCls = subscriptionInfo.getClass();
            Method getSubscriptionIdMethod = sicCls.getMethod("getSubscriptionId");
            int sid = (int) getSubscriptionIdMethod.invoke(subscriptionInfo);
            return sid;
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        return -1;
	}
}
