/*
 * A plain bean that fastjson writes and reads through its getters and setters.
 */
package com.elvator.phoneapp.notificationcenter.bean;

/**
 * One bubble content blacklist row in the JSON backup ("toast_blacks_backup"): a is the app, c
 * the content.
 */
public class ToastBlackBean {
    private String a;
    private String c;

    /**
     * For fastjson.
     */
    public ToastBlackBean() {
    }

    public ToastBlackBean(String app, String content) {
        this.a = app;
        this.c = content;
    }

    /**
     * The getter and setter names fix the JSON keys a and c. Renaming them changes the keys, and
     * existing backups would then no longer fill these fields.
     */
    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
