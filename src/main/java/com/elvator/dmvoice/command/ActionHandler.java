/*
 * Base for action handlers: handle stores the semantic result in a protected field, then calls the
 * subclass's execute, which reads it; clear drops it.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.entity.SemanticResult;

public abstract class ActionHandler {
    public abstract String execute();

    protected SemanticResult result;

    public String handle(SemanticResult result) {
        this.result = result;
        return execute();
    }

    public void clear() {
        this.result = null;
    }
}
