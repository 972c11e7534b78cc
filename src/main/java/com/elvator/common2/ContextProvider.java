/*
 * Hands out ConfigManager's context to callers that have none of their own.
 */
package com.elvator.common2;

import android.content.Context;

import com.elvator.common.ConfigManager;

/**
 * The application context for code that is handed none.
 */
public class ContextProvider {

    public static Context getContext() {
        return ConfigManager.getContext();
    }
}
