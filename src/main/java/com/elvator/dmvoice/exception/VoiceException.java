/*
 * Unchecked exception carrying optional text and a VoiceState; the one-argument constructors
 * delegate to the two-argument one, defaulting text to null or the state to VoiceState.PROMPT.
 */
package com.elvator.dmvoice.exception;

import com.elvator.dmvoice.VoiceState;

public class VoiceException extends RuntimeException
{
    private final String text;
    private VoiceState promptType;

    public VoiceException(VoiceState type)
    {
        this(null, type);
    }

    public VoiceException(String text)
    {
        this(text, VoiceState.PROMPT);
    }

    public VoiceException(String plainText, VoiceState type)
    {
    	this.text = plainText;
        this.promptType = type;
    }
    
    public VoiceState getPromptType()
    {
        return promptType;
    }

    public String getText()
    {
        return text;
    }
}
