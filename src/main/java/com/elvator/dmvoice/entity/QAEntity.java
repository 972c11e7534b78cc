/*
 * A question-and-answer pair shown as a CommandListItem. The question is also the list item text,
 * and getContent joins the question and answer with a blank line between them.
 */
package com.elvator.dmvoice.entity;

import com.elvator.support.ui.CommandListItem;

public class QAEntity extends CommandListItem
{
    private String answer;
    private String question;

    public QAEntity()
    {
    }

    public String getA()
    {
        return this.answer;
    }

    public String getContent()
    {
        // The question, two newlines, then the answer: "Q" and "A" give "Q\n\nA". A null question
        // throws in the StringBuilder constructor, while a null answer is appended as "null".
        StringBuilder localStringBuilder = new StringBuilder(this.question);
        localStringBuilder.append("\n");
        localStringBuilder.append("\n");
        localStringBuilder.append(this.answer);
        return localStringBuilder.toString();
    }

    protected String getItem()
    {
        return this.question;
    }

    public String getQ()
    {
        return this.question;
    }

    public void setA(String paramString)
    {
        this.answer = paramString;
    }

    public void setQ(String paramString)
    {
        this.question = paramString;
    }
}
