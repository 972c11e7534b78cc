/*
 * Plain bean for one entry of the server list, filled through its setters. An unset permission
 * stays 0 and so does not allow switching.
 */
package com.elvator.phoneapp.bean;

/**
 * One app of the server's touch-exploration list: its package name and the permission the server
 * grants it. A permission above 0 lets the app switch touch exploration itself.
 */
public class TouchExploreApp {
    private String name;
    private int permission;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
