/*
 * Reports whether accessibility is turned on and the helper's service check also passes, through
 * one lazily created shared instance that caches an AccessibilityManager and a helper built on it.
 * Calling init fills both fields up front; otherwise the first check with a non-null context fills
 * them.
 */
package com.elvator.settings;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.elvator.common.ConfigManager;

public class AccessibilityStateChecker {
    
    private static AccessibilityStateChecker instance = null;
    
    private AccessibilityManager accessibilityManager = null;
    private ConfigManager.AccessibilityHelper checker = null;
    
    public static AccessibilityStateChecker getInstance() {
        if (instance != null) return instance;

        instance = new AccessibilityStateChecker();
        return instance;
    }
    
    public void init(Context context) {
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        checker = new ConfigManager.AccessibilityHelper(accessibilityManager);
    }
    
    /**
     * Fills whichever field is still unset before testing, so init is optional; with no earlier
     * init and a null context the result is false.
     */
    public boolean isAccessibilityEnabled(Context context) {
    	if (context != null && accessibilityManager == null) {
    		accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    	}
    	if (checker == null && accessibilityManager != null) {
    		checker = new ConfigManager.AccessibilityHelper(accessibilityManager);
    	}
        return (accessibilityManager != null) && (checker != null) 
            && accessibilityManager.isEnabled() && checker.isServiceEnabled();
    }
}
