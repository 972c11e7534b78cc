/*
 * Declares one method that builds a description string from an Android context.
 */
package com.elvator.dmvoice.command;

import android.content.Context;

public interface ContextTextProvider {
    String describe(Context context);
}
