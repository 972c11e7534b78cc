/*
 * Holds one poem record, filled in through setters, and renders it as markup text with font color
 * tags. getDesc holds the only logic here. When showContent is set, getDesc shows that text alone.
 * Otherwise it builds the text from the title, author, dynasty and content. Category, id and
 * status are stored and returned but do not appear in the description.
 */
package com.elvator.dmvoice.entity;

import android.text.TextUtils;

public class PoetryEntity extends BaseDataEntity
{
    private String author;
    private String category;
    private String content;
    private String dynasty;
    private int id;
    /**
     * When non-empty, this replaces the whole composed description in getDesc, so title, author,
     * dynasty and content are then ignored.
     */
    private String showContent;
    private int status;
    private String title;

    public PoetryEntity()
    {
    }

    public String getAuthor()
    {
        return this.author;
    }

    public String getCategory()
    {
        return this.category;
    }

    public String getContent()
    {

        return this.content;

    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so either one leads to the composed form. In
     * that form the title goes on its own line, then the author with the dynasty in brackets, then
     * the content. Each part is wrapped in a font tag, and every branch ends with ".\n". For
     * example, title "A", author "B", dynasty "C" and content "D" give
     * "<font…>A</font>\nB[<font…>C</font>]\n<font…>D</font>.\n". A null field is appended as the
     * text "null".
     */
    public String getDesc()
    {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(this.showContent)) {
            stringBuilder.append("<font color='#00cd91'>");
            stringBuilder.append(this.showContent);
            stringBuilder.append("</font>.\n");
        } else {
            stringBuilder.append("<font color='#F45736'>" + this.title + "</font>\n");
            stringBuilder.append(this.author);
            stringBuilder.append("[<font color='#F45736'>" + this.dynasty + "</font>]");
            stringBuilder.append("\n");
            stringBuilder.append("<font color='#00cd91'>");
            stringBuilder.append(this.content);
            stringBuilder.append("</font>.\n");
        }
        return stringBuilder.toString();
    }

    public String getDynasty()
    {
        return this.dynasty;
    }

    public int getId()
    {
        return this.id;
    }

    public String getShowContent()
    {
        return this.showContent;
    }

    public int getStatus()
    {
        return this.status;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setAuthor(String paramString)
    {
        this.author = paramString;
    }

    public void setCategory(String paramString)
    {
        this.category = paramString;
    }

    public void setContent(String paramString)
    {
        this.content = paramString;
    }

    public void setDynasty(String paramString)
    {
        this.dynasty = paramString;
    }

    public void setId(int paramInt)
    {
        this.id = paramInt;
    }

    public void setShowContent(String paramString)
    {
        this.showContent = paramString;
    }

    public void setStatus(int paramInt)
    {
        this.status = paramInt;
    }

    public void setTitle(String paramString)
    {
        this.title = paramString;
    }
}
